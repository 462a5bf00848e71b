/*
 * Three GameRenderer hooks, each gated by a FeatureConfig flag that is read on every call, so a
 * changed setting takes effect without reloading.
 */
package com.tornemex.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.tornemex.features.FeatureConfig;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Rendu : outline de bloc, camera shake ({@code bobHurt}), blur.
 */
@Mixin(GameRenderer.class)
public abstract class GameRendererMixin {

	/**
	 * Shadow of vanilla's setter, so the tick hook can call it on this renderer.
	 */
	@Shadow
	public abstract void setRenderBlockOutline(boolean renderBlockOutline);

	@Inject(method = "bobHurt", at = @At("HEAD"), cancellable = true)
	private void nova$noHurtCam(CameraRenderState cameraState, PoseStack poseStack, CallbackInfo ci) {
		// Cancelling at HEAD skips the whole hurt tilt for that frame.
		if (FeatureConfig.noHurtCam) {
			ci.cancel();
		}
	}

	@Inject(method = "tick", at = @At("TAIL"))
	private void nova$syncBlockOutline(CallbackInfo ci) {
		// Runs at the end of every tick, so the flag overwrites vanilla's outline state each tick
		// and a change shows within one tick.
		this.setRenderBlockOutline(FeatureConfig.blockOutline);
	}

	@Inject(method = "processBlurEffect", at = @At("HEAD"), cancellable = true)
	private void nova$motionBlur(CallbackInfo ci) {
		// The gate is the inverse of noHurtCam: a true flag lets vanilla run, and a false flag
		// cancels blur processing.
		if (!FeatureConfig.motionBlur) {
			ci.cancel();
		}
	}
}
