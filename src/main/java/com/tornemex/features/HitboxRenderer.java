/*
 * While the hitboxes feature is on, draws a white line box around the bounding box of every living
 * entity except the local player. All boxes go into one lines batch that is flushed at the end,
 * with corners made camera-relative before they pass through the pose matrix.
 */
package com.tornemex.features;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/** Outlines each living entity's bounding box while the hitboxes feature is on. */
public final class HitboxRenderer {
	private HitboxRenderer() {
	}

	public static void render(LevelRenderContext ctx) {
		Minecraft client = Minecraft.getInstance();
		if (!FeatureConfig.hitboxes || client.level == null || client.player == null) return;
		Vec3 cam = ctx.levelState().cameraRenderState.pos;
		Matrix4f mat = ctx.poseStack().last().pose();
		VertexConsumer consumer = ctx.bufferSource().getBuffer(RenderTypes.lines());
		for (Entity e : client.level.entitiesForRendering()) {
			// The local player's own box would surround the camera, so it is left out.
			if (!(e instanceof LivingEntity) || e == client.player) continue;
			AABB bb = e.getBoundingBox();
			// The subtraction happens in double before the float cast, which keeps precision far
			// from the world origin.
			LineDraw.box(consumer, mat, (float) (bb.minX - cam.x), (float) (bb.minY - cam.y), (float) (bb.minZ - cam.z),
					(float) (bb.maxX - cam.x), (float) (bb.maxY - cam.y), (float) (bb.maxZ - cam.z), 1f, 1f, 1f);
		}
		// Flushed once after all entities, so the boxes share one batch.
		ctx.bufferSource().endBatch(RenderTypes.lines());
	}
}
