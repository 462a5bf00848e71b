// Stand-in for Minecraft's GameRenderer: records what a 3-D renderer would do (host type; not the real game).
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.mojang.blaze3d.vertex.PoseStack;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.ItemEntityRenderer;
import net.minecraft.client.renderer.entity.state.ItemEntityRenderState;
import net.minecraft.client.renderer.fog.FogData;
import net.minecraft.client.renderer.fog.FogRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.Vec3;

public class GameRenderer {
	private final Camera mainCamera = new Camera();
	private final FogRenderer fogRenderer = new FogRenderer();
	private final ItemEntityRenderer itemEntityRenderer = new ItemEntityRenderer();
	private final Map<String, Object> lastFrame = new LinkedHashMap<>();
	private Map<String, Integer> particlesBefore = Map.of();
	private boolean renderBlockOutline = true;
	private int hurtBobCount;
	private int blurCount;

	public void setRenderBlockOutline(boolean renderBlockOutline) {
		this.renderBlockOutline = renderBlockOutline;
	}

	/** The renderer's tick; the stand-in has nothing to advance. */
	public void tick() {
	}

	/** Shakes the camera of a hurt player; the stand-in counts it. */
	public void bobHurt(CameraRenderState cameraState, PoseStack poseStack) {
		hurtBobCount++;
	}

	/** The blur pass; the stand-in counts it. */
	public void processBlurEffect() {
		blurCount++;
	}

	/**
	 * One frame of the world: the FOV, the camera (eye, or 4 blocks behind or in front in third person), the
	 * fog, the hurt shake while hurt, the blur pass, the dropped items, then the AFTER_SOLID_FEATURES
	 * listeners; what it computed is kept for {@link #lastFrame()}.
	 */
	public void renderLevel(Minecraft mc) {
		LocalPlayer player = mc.player;
		// Passes true and 1 where the game passes whether the view is first person and the FOV
		// effects option, and eases the result over ticks.
		float fov = mc.options.fov().get() * player.getFieldOfViewModifier(true, 1.0f);
		CameraType cameraType = mc.options.getCameraType();
		float yaw = player.getYRot() * Mth.DEG_TO_RAD;
		float pitch = player.getXRot() * Mth.DEG_TO_RAD;
		Vec3 look = new Vec3(-Mth.sin(yaw) * Mth.cos(pitch), -Mth.sin(pitch), Mth.cos(yaw) * Mth.cos(pitch));
		double back = cameraType == CameraType.THIRD_PERSON_BACK ? -4 : cameraType == CameraType.THIRD_PERSON_FRONT ? 4 : 0;
		// The eye sits a fixed 1.62 above the feet and the 4-block third-person offset is never
		// shortened, where the game's camera pulls in when blocks are in the way.
		mainCamera.setPosition(new Vec3(player.getX() + look.x * back, player.getY() + 1.62 + look.y * back,
				player.getZ() + look.z * back));
		FogData fog = fogRenderer.setupFog(mainCamera, mc.options.renderDistance().get(), DeltaTracker.ONE, 0.0f, mc.level);

		LevelRenderState levelState = new LevelRenderState();
		levelState.cameraRenderState.pos = mainCamera.getPosition();
		PoseStack poseStack = new PoseStack();
		String hurtBob = "none";
		if (player.hurtTime > 0) {
			int before = hurtBobCount;
			bobHurt(levelState.cameraRenderState, poseStack);
			hurtBob = hurtBobCount > before ? "applied" : "cancelled";
		}
		int blurBefore = blurCount;
		processBlurEffect();

		MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
		List<String> items = new ArrayList<>();
		for (Entity e : mc.level.entitiesForRendering()) {
			if (!(e instanceof ItemEntity item)) continue;
			ItemEntityRenderState state = new ItemEntityRenderState();
			itemEntityRenderer.extractRenderState(item, state, 0.0f);
			itemEntityRenderer.submit(state, poseStack, buffers, levelState.cameraRenderState.pos);
			items.add(String.format("%s facing (%.2f, %.2f, %.2f)%s", state.item, state.facing.x, state.facing.y,
					state.facing.z, item.onGround() ? " on ground" : " in the air"));
		}
		LevelRenderContext context = new LevelRenderContext(levelState, poseStack, buffers);
		for (LevelRenderEvents.AfterSolidFeatures listener : LevelRenderEvents.AFTER_SOLID_FEATURES.listeners()) {
			listener.afterSolidFeatures(context);
		}

		Map<String, Integer> particles = new TreeMap<>(mc.particleEngine.particleCounts());
		Map<String, Integer> spawned = new TreeMap<>(particles);
		particlesBefore.forEach((type, n) -> spawned.merge(type, -n, Integer::sum));
		spawned.values().removeIf(n -> n == 0);
		particlesBefore = particles;

		lastFrame.clear();
		lastFrame.put("position", String.format("%.2f %.2f %.2f%s", player.getX(), player.getY(), player.getZ(),
				player.onGround() ? " on ground" : ""));
		lastFrame.put("rotation", String.format("%.1f %.1f", player.getYRot(), player.getXRot()));
		lastFrame.put("fov", String.format("%.1f", fov));
		lastFrame.put("fog", String.format("environmental %.1f-%.1f, render distance %.1f-%.1f", fog.environmentalStart,
				fog.environmentalEnd, fog.renderDistanceStart, fog.renderDistanceEnd));
		lastFrame.put("camera", cameraType);
		lastFrame.put("block outline", renderBlockOutline ? "on" : "off");
		lastFrame.put("hurt bob", hurtBob);
		lastFrame.put("blur", blurCount > blurBefore ? "run" : "cancelled");
		lastFrame.put("night vision", player.getEffect(MobEffects.NIGHT_VISION) != null ? "on" : "off");
		lastFrame.put("sprinting", player.isSprinting());
		lastFrame.put("sneaking", player.input.keyPresses.shift());
		lastFrame.put("vertices", buffers.vertexCounts());
		Map<String, String> extents = new LinkedHashMap<>();
		buffers.extents().forEach((type, b) -> extents.put(type,
				String.format("(%.2f %.2f %.2f)-(%.2f %.2f %.2f)", b[0], b[1], b[2], b[3], b[4], b[5])));
		lastFrame.put("extents", extents);
		lastFrame.put("particles", spawned);
		lastFrame.put("items", items);
	}

	/** What the last frame of the world computed, by name, in the order it was computed. */
	public Map<String, Object> lastFrame() {
		return new LinkedHashMap<>(lastFrame);
	}
}
