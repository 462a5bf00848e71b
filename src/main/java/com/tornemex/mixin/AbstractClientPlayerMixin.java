/*
 * Replaces the player's FOV modifier with the zoom scale from ZoomHelper, through two hooks on
 * getFieldOfViewModifier. With staticFov on, the HEAD hook returns the zoom scale alone and
 * vanilla's own modifier is never computed. Otherwise the RETURN hook multiplies vanilla's result
 * by it. Both hooks leave spyglass scoping alone.
 */
package com.tornemex.mixin;

import com.tornemex.features.FeatureConfig;
import com.tornemex.features.ZoomHelper;

import net.minecraft.client.player.AbstractClientPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * FOV — zoom et static FOV sont gérés ici.
 */
@Mixin(AbstractClientPlayer.class)
public abstract class AbstractClientPlayerMixin {

	@Inject(method = "getFieldOfViewModifier", at = @At("HEAD"), cancellable = true)
	private void nova$fovControl(boolean applyScoping, float fovEffectScale,
	                              CallbackInfoReturnable<Float> cir) {
		AbstractClientPlayer self = (AbstractClientPlayer) (Object) this;
		// While scoping, the modifier is fixed at 0.1 and returned before static FOV or zoom can
		// replace it.
		if (applyScoping && self.isScoping()) {
			// Garde le zoom spyglass : ne pas remplacer par static FOV / ZOOM.
			cir.setReturnValue(0.1f);
			return;
		}
		if (FeatureConfig.staticFov) {
			// fovScale is 1.0 when not zooming, so static FOV gives a constant 1.0, and 0.30 at
			// full zoom.
			cir.setReturnValue(ZoomHelper.fovScale());
		}
	}

	@Inject(method = "getFieldOfViewModifier", at = @At("RETURN"), cancellable = true)
	private void nova$zoomMultiply(boolean applyScoping, float fovEffectScale,
	                                CallbackInfoReturnable<Float> cir) {
		if (FeatureConfig.staticFov) return; // déjà géré dans HEAD
		if (applyScoping && ((AbstractClientPlayer)(Object)this).isScoping()) return;

		float zoomScale = ZoomHelper.fovScale();
		// Values near 1 are skipped. Example: vanilla 1.1 while sprinting, times 0.30 at full
		// zoom, gives 0.33.
		if (zoomScale < 0.999f) {
			cir.setReturnValue(cir.getReturnValue() * zoomScale);
		}
	}
}
