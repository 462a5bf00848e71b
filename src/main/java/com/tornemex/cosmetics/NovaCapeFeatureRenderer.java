/*
 * Renders each visible player's cape after the solid level features. The cape id comes from
 * CapeSyncManager, the PNG is loaded and registered once by texture() and cached in TEXTURES, and
 * the cloth shape comes from that player's simulator in CapePhysicsManager. render builds a
 * per-player matrix anchored at the shoulders and turned by body yaw, then emits every grid cell
 * as two quads through vertex(). register must run once to hook render into the event, and
 * invalidateTexture drops a cached entry so the next frame reads the file again.
 */
package com.tornemex.cosmetics;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.tornemex.NovaConstants;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Draws every player's cape as the cloth grid of its CapePhysicsSimulator, textured with the PNG
 * at CosmeticConfig.capePath(id), stretched over the whole cape.
 */
public final class NovaCapeFeatureRenderer {
	/** Cape id → registered texture; a null value means the PNG is missing or unreadable. */
	private static final Map<String, Identifier> TEXTURES = new HashMap<>();
	/**
	 * Height above the feet, in blocks, where the simulator's origin is placed; the simulator's y
	 * values are offsets from here.
	 */
	private static final float SHOULDER_Y = 1.4f;

	private NovaCapeFeatureRenderer() {
	}

	public static void register() {
		LevelRenderEvents.AFTER_SOLID_FEATURES.register(NovaCapeFeatureRenderer::render);
	}

	/**
	 * Removing the entry, even a cached null, makes texture() read the PNG again on the next
	 * frame; only a real registered id is released from the texture manager.
	 */
	public static void invalidateTexture(String capeId) {
		Identifier id = TEXTURES.remove(capeId);
		if (id != null) Minecraft.getInstance().getTextureManager().release(id);
	}

	private static void render(LevelRenderContext ctx) {
		Minecraft client = Minecraft.getInstance();
		if (CosmeticConfig.hideCosmetics || client.level == null || client.player == null) return;
		Vec3 cam = ctx.levelState().cameraRenderState.pos;
		Matrix4f pose = ctx.poseStack().last().pose();
		for (Player p : client.level.players()) {
			// The local player's cape is drawn only outside first person.
			if (p == client.player && client.options.getCameraType().isFirstPerson()) continue;
			String capeId = CapeSyncManager.getCapeFor(p.getUUID(), client.player.getUUID());
			// A null or empty id means no cape, and a file that failed to load also yields null;
			// either way nothing is drawn for this player.
			Identifier tex = capeId == null || capeId.isEmpty() ? null : texture(capeId);
			if (tex == null) continue;
			CapePhysicsSimulator sim = CapePhysicsManager.get(p.getUUID());
			float yaw = p.yBodyRot * Mth.DEG_TO_RAD;
			// Local frame: x across the back, y up from the shoulders, -z behind the body.
			Matrix4f mat = new Matrix4f(pose)
					.translate((float) (p.getX() - cam.x), (float) (p.getY() - cam.y) + SHOULDER_Y, (float) (p.getZ() - cam.z))
					.rotateY(-yaw);
			// World-space normal pointing away from the facing direction: with yBodyRot 0 the body
			// faces +z and the normal is (0, 0, -1). Both windings share it.
			float nx = Mth.sin(yaw);
			float nz = -Mth.cos(yaw);
			RenderType type = RenderTypes.entityCutout(tex);
			VertexConsumer vc = ctx.bufferSource().getBuffer(type);
			// A grid of ROWS x COLS points gives (ROWS-1) x (COLS-1) cells, each sent as 2 quads
			// of 4 vertices.
			for (int r = 0; r < CapePhysicsSimulator.ROWS - 1; r++) {
				for (int c = 0; c < CapePhysicsSimulator.COLS - 1; c++) {
					// Each cell is sent in both windings so the cloth shows from either side.
					for (int side = 0; side < 2; side++) {
						int c0 = side == 0 ? c : c + 1;
						int c1 = side == 0 ? c + 1 : c;
						vertex(vc, mat, sim, c0, r, nx, nz);
						vertex(vc, mat, sim, c0, r + 1, nx, nz);
						vertex(vc, mat, sim, c1, r + 1, nx, nz);
						vertex(vc, mat, sim, c1, r, nx, nz);
					}
				}
			}
			// Flushing per player keeps each cape's quads with the render type of its own texture.
			ctx.bufferSource().endBatch(type);
		}
	}

	private static void vertex(VertexConsumer vc, Matrix4f mat, CapePhysicsSimulator sim, int c, int r, float nx, float nz) {
		// z is negated because the simulator's positive z means behind the back, which is -z in
		// the local frame; UV runs 0..1 across columns and rows, so column 0 maps to u 0 and
		// column COLS-1 to u 1.
		vc.addVertex(mat, sim.x(c, r), sim.y(c, r), -sim.z(c, r))
				.setColor(0xFFFFFFFF)
				.setUv(c / (float) (CapePhysicsSimulator.COLS - 1), r / (float) (CapePhysicsSimulator.ROWS - 1))
				.setNormal(nx, 0f, nz);
	}

	/** Reads the cape PNG once per id and registers it as nova-client:cape/<id>. */
	private static Identifier texture(String capeId) {
		// containsKey rather than a null check on get, so a cached failure (null) is returned
		// without touching the disk every frame.
		if (TEXTURES.containsKey(capeId)) return TEXTURES.get(capeId);
		Identifier id = null;
		try {
			Path path = CosmeticConfig.capePath(capeId);
			if (Files.exists(path)) {
				NativeImage image = NativeImage.read(Files.readAllBytes(path));
				id = Identifier.fromNamespaceAndPath(NovaConstants.MOD_ID,
						"cape/" + capeId.toLowerCase().replaceAll("[^a-z0-9_]", "_"));
				DynamicTexture tex = new DynamicTexture(() -> "nova_cape_" + capeId, image);
				Minecraft.getInstance().getTextureManager().register(id, tex);
				tex.upload();
			}
		} catch (Exception e) {
			// Any read, decode or registration failure is logged and then cached as null, so the
			// warning shows once per id until invalidateTexture.
			NovaConstants.LOGGER.warn("Failed to load cape texture {}", capeId, e);
			id = null;
		}
		TEXTURES.put(capeId, id);
		return id;
	}
}
