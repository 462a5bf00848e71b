/*
 * Each frame while oreHighlighter is on, scans the cube of blocks within RADIUS of the player's
 * block on every axis. It draws a gold line box around each block whose registry path ends in
 * _ore. All boxes share one lines batch, flushed after the scan.
 */
package com.tornemex.features;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/** Boxes ore blocks (registry path ending in "_ore") near the player while the feature is on. */
public final class OreHighlighter {
	/**
	 * Inclusive on both sides, so the scan covers 17 x 17 x 17 = 4913 block states every frame.
	 */
	private static final int RADIUS = 8;

	private OreHighlighter() {
	}

	public static void render(LevelRenderContext ctx) {
		Minecraft client = Minecraft.getInstance();
		if (!FeatureConfig.oreHighlighter || client.level == null || client.player == null) return;
		Vec3 cam = ctx.levelState().cameraRenderState.pos;
		Matrix4f mat = ctx.poseStack().last().pose();
		VertexConsumer consumer = ctx.bufferSource().getBuffer(RenderTypes.lines());
		BlockPos center = client.player.blockPosition();
		// Reused for every lookup instead of allocating a BlockPos per block.
		BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
		for (int x = center.getX() - RADIUS; x <= center.getX() + RADIUS; x++) {
			for (int y = center.getY() - RADIUS; y <= center.getY() + RADIUS; y++) {
				for (int z = center.getZ() - RADIUS; z <= center.getZ() + RADIUS; z++) {
					BlockState state = client.level.getBlockState(cursor.set(x, y, z));
					// isAir is checked first, so air skips the registry lookup; any namespace
					// matches, so a path such as ruby_ore counts too.
					if (state.isAir() || !BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath().endsWith("_ore")) continue;
					// The block at (x, y, z) spans x..x+1, so its minimum corner is the block
					// coordinate itself.
					float bx = (float) (x - cam.x);
					float by = (float) (y - cam.y);
					float bz = (float) (z - cam.z);
					LineDraw.box(consumer, mat, bx, by, bz, bx + 1, by + 1, bz + 1, 1f, 0.84f, 0f);
				}
			}
		}
		ctx.bufferSource().endBatch(RenderTypes.lines());
	}
}
