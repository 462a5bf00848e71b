/*
 * Draws line boxes for the worn non-cape cosmetics of every player in one lines batch after solid
 * features. The local player's slots come from the live CosmeticConfig fields and are skipped in
 * first person. Other players' slots come from CapeSyncManager and are skipped when nothing is
 * synced. Each non-null slot draws a fixed box in a matrix at the player's feet turned by body
 * yaw, and mirrored slots go through pair().
 */
package com.tornemex.cosmetics;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.tornemex.features.LineDraw;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Draws the non-cape cosmetics (wings, hat, gloves, boots, aura, weapon) of each player as line
 * boxes: the local player's from CosmeticConfig, others' from CapeSyncManager.
 */
public final class NovaCosmeticFeatureRenderer {
	/** Line colour (Nova lilac). */
	private static final float R = 0.64f;
	private static final float G = 0.61f;
	private static final float B = 1f;

	private NovaCosmeticFeatureRenderer() {
	}

	public static void register() {
		LevelRenderEvents.AFTER_SOLID_FEATURES.register(NovaCosmeticFeatureRenderer::render);
	}

	private static void render(LevelRenderContext ctx) {
		Minecraft client = Minecraft.getInstance();
		if (CosmeticConfig.hideCosmetics || client.level == null || client.player == null) return;
		Vec3 cam = ctx.levelState().cameraRenderState.pos;
		Matrix4f pose = ctx.poseStack().last().pose();
		VertexConsumer vc = ctx.bufferSource().getBuffer(RenderTypes.lines());
		for (Player p : client.level.players()) {
			RemoteCosmetics cos;
			if (p == client.player) {
				if (client.options.getCameraType().isFirstPerson()) continue;
				// Rebuilt from the config every frame, so edits show at once; the cape and trail
				// slots are carried along but not drawn here.
				cos = new RemoteCosmetics(CosmeticConfig.cape, CosmeticConfig.wings, CosmeticConfig.hat,
						CosmeticConfig.gloves, CosmeticConfig.boots, CosmeticConfig.aura, CosmeticConfig.weapon,
						CosmeticConfig.particleTrail);
			} else {
				cos = CapeSyncManager.getRemoteCosmetics(p.getUUID());
				if (cos == null) continue;
			}
			// Local frame: origin at the feet, x across the body, y up, -z behind.
			Matrix4f m = new Matrix4f(pose)
					.translate((float) (p.getX() - cam.x), (float) (p.getY() - cam.y), (float) (p.getZ() - cam.z))
					.rotateY(-p.yBodyRot * Mth.DEG_TO_RAD);
			// Hat and aura scale with the bounding-box height: at a height of 1.8 the hat spans y
			// 1.8..2.1 and the aura 0..1.8.
			float h = p.getBbHeight();
			// Wings sit behind the back (z -0.35..-0.25) and span x 0.15..0.9 on each side.
			if (cos.wings != null) pair(vc, m, 0.15f, 0.8f, -0.35f, 0.9f, 1.6f, -0.25f);
			if (cos.hat != null) LineDraw.box(vc, m, -0.3f, h, -0.3f, 0.3f, h + 0.3f, 0.3f, R, G, B);
			if (cos.gloves != null) pair(vc, m, 0.3f, 0.6f, -0.1f, 0.5f, 0.8f, 0.1f);
			if (cos.boots != null) pair(vc, m, 0.02f, 0f, -0.15f, 0.25f, 0.2f, 0.15f);
			if (cos.aura != null) LineDraw.box(vc, m, -0.6f, 0f, -0.6f, 0.6f, h, 0.6f, R, G, B);
			// The weapon is a single box, on the +x side only.
			if (cos.weapon != null) LineDraw.box(vc, m, 0.38f, 0.7f, 0.1f, 0.44f, 1.7f, 0.16f, R, G, B);
		}
		// One batch for all players, flushed once after the loop.
		ctx.bufferSource().endBatch(RenderTypes.lines());
	}

	/** A box on the +x side and its mirror on the -x side. */
	private static void pair(VertexConsumer vc, Matrix4f m, float x1, float y1, float z1, float x2, float y2, float z2) {
		// Mirroring swaps the x bounds so min stays below max: 0.15..0.9 becomes -0.9..-0.15.
		LineDraw.box(vc, m, x1, y1, z1, x2, y2, z2, R, G, B);
		LineDraw.box(vc, m, -x2, y1, z1, -x1, y2, z2, R, G, B);
	}
}
