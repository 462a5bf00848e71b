/*
 * Edits the FogData that vanilla's setupFog returns, in place. The FPS boost tight-fog mode comes
 * first and only lowers distances, down to FpsBoostRuntime.fogEndBlocks. Otherwise the fog
 * customizer only raises them to fixed floors. Because min and max are used, each mode moves
 * distances one way only and never undoes a stricter vanilla value.
 */
package com.tornemex.mixin;

import com.tornemex.features.FeatureConfig;
import com.tornemex.features.FpsBoostRuntime;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.fog.FogData;
import net.minecraft.client.renderer.fog.FogRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Brouillard — deux modes :
 * - FpsBoost : fog serré (vue réduite).
 * - FogCustomizer : distances visuelles confortables SANS raccourcir le brouillard vanilla.
 */
@Mixin(FogRenderer.class)
public class FogRendererMixin {

	@Inject(method = "setupFog", at = @At("RETURN"))
	private void nova$customizeFog(
			Camera camera,
			int renderDistanceChunks,
			DeltaTracker delta,
			float bossOverlayDarkening,
			ClientLevel level,
			CallbackInfoReturnable<FogData> cir) {

		FogData data = cir.getReturnValue();
		if (data == null) return;

		if (FpsBoostRuntime.active && FpsBoostRuntime.tightFog) {
			float endBlocks = FpsBoostRuntime.fogEndBlocks;
			data.environmentalEnd = Math.min(data.environmentalEnd, endBlocks);
			// Start caps are fractions of the end. With fogEndBlocks 64, environmental fog ends at
			// 64 or less and starts at 28.8 or less.
			data.environmentalStart = Math.min(data.environmentalStart, endBlocks * 0.45f);
			data.renderDistanceEnd = Math.min(data.renderDistanceEnd, endBlocks);
			data.renderDistanceStart = Math.min(data.renderDistanceStart, endBlocks * 0.40f);
			// Returning here keeps the customizer floors from lifting the tight caps again.
			return;
		}

		// The floors below push environmental fog to at least 64 to 256 blocks. Only the fog
		// distances in FogData change.
		if (!FeatureConfig.fogCustomizer) return;

		// Recul visuel du brouillard : augmenter les distances sans toucher au render distance.
		data.environmentalStart = Math.max(data.environmentalStart, 64f);
		data.environmentalEnd = Math.max(data.environmentalEnd, 256f);
		// At a high render distance, vanilla's values may already exceed 48 and 220, and max then
		// keeps them.
		data.renderDistanceStart = Math.max(data.renderDistanceStart, 48f);
		data.renderDistanceEnd = Math.max(data.renderDistanceEnd, 220f);
	}
}
