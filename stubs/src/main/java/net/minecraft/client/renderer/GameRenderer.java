// Stand-in for Minecraft's GameRenderer: records what a 3-D renderer would do (host type; not the real game).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.state.level.CameraRenderState;

public class GameRenderer {
	private boolean renderBlockOutline = true;
	private int hurtBobCount;
	private int blurCount;
	private int tickCount;

	public void setRenderBlockOutline(boolean renderBlockOutline) {
		this.renderBlockOutline = renderBlockOutline;
	}

	public boolean isRenderBlockOutline() {
		return renderBlockOutline;
	}

	public void tick() {
		tickCount++;
	}

	/** Shakes the camera of a hurt player; the stand-in counts it. */
	public void bobHurt(CameraRenderState cameraState, PoseStack poseStack) {
		hurtBobCount++;
	}

	/** The blur pass (menus behind a screen); the stand-in counts it. */
	public void processBlurEffect() {
		blurCount++;
	}

	public int tickCount() {
		return tickCount;
	}

	public int hurtBobCount() {
		return hurtBobCount;
	}

	public int blurCount() {
		return blurCount;
	}
}
