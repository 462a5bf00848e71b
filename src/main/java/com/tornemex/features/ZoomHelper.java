package com.tornemex.features;

import com.tornemex.ui.NovaKeybindRegistry;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;

/**
 * Zoom façon OptiFine — maintien de la touche (keydown seulement, jamais de toggle).
 *
 * Règles :
 *  - État en mémoire uniquement (n'écrit jamais dans FeatureConfig.zoom).
 *  - FOV lerp par tick (0.28 en montée, 0.22 en relâche).
 */
public final class ZoomHelper {

	/**
	 * Zoom progress in [0, 1]: 0 is no zoom, 1 is full zoom. Only tick() and apply() change it.
	 */
	private static float progress;

	/** ~30% du FOV au zoom complet. */
	private static final float ZOOM_FOV_SCALE = 0.30f;

	private ZoomHelper() {}

	public static void tick(Minecraft client) {
		if (client == null) return;

		final boolean want = FeatureConfig.zoom
				&& client.screen == null
				&& client.player != null
				&& NovaKeybindRegistry.isZoomHeld();
		final float target = want ? 1.0f : 0.0f;

		// Montée rapide ; relâche légèrement plus lente (non linéaire via lerp répété).
		final float speed = want ? 0.28f : 0.22f;
		// Each tick closes a fixed fraction of the gap. At 0.28 from 0, progress goes 0.28, then
		// about 0.48, then 0.63.
		progress += (target - progress) * speed;
		// Snaps to the target once within 0.002, so the repeated lerp actually reaches 0 or 1.
		if (Math.abs(progress - target) < 0.002f) progress = target;
		progress = Mth.clamp(progress, 0.0f, 1.0f);
	}

	public static float fovScale() {
		// Returns exactly 1 (no change) when zoom is off or progress is negligible, so callers can
		// skip multiplying.
		if (!FeatureConfig.zoom || progress <= 0.001f) return 1.0f;
		// Progress 0.5 gives 1 + 0.5 * (0.30 - 1) = 0.65.
		return Mth.lerp(progress, 1.0f, ZOOM_FOV_SCALE);
	}

	public static boolean isZooming() {
		return FeatureConfig.zoom && progress > 0.05f;
	}

	public static void apply(boolean enabled) {
		if (!enabled) progress = 0f;
	}
}
