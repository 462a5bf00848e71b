// Stand-in for Fabric API's LevelRenderContext (host type; not the real Fabric API).
package net.fabricmc.fabric.api.client.rendering.v1.level;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.state.level.LevelRenderState;

public final class LevelRenderContext {
	private final LevelRenderState levelState;
	private final PoseStack poseStack;
	private final MultiBufferSource.BufferSource bufferSource;

	public LevelRenderContext(LevelRenderState levelState, PoseStack poseStack, MultiBufferSource.BufferSource bufferSource) {
		this.levelState = levelState;
		this.poseStack = poseStack;
		this.bufferSource = bufferSource;
	}

	public LevelRenderState levelState() {
		return levelState;
	}

	public PoseStack poseStack() {
		return poseStack;
	}

	public MultiBufferSource.BufferSource bufferSource() {
		return bufferSource;
	}
}
