// Stand-in for Minecraft's FogRenderer (host type; not the real game).
package net.minecraft.client.renderer.fog;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.multiplayer.ClientLevel;

public class FogRenderer {
	/** Clear air: the environment adds no fog closer than this. */
	private static final float CLEAR_AIR_DISTANCE = 1024.0f;

	/**
	 * Render-distance fog ends at the edge of the loaded chunks and starts at 90% of that; the
	 * environmental fog is far off, pulled in by a boss overlay's darkening (0 to 1).
	 */
	public FogData setupFog(Camera camera, int renderDistanceChunks, DeltaTracker deltaTracker,
			float bossOverlayDarkening, ClientLevel level) {
		FogData data = new FogData();
		data.renderDistanceEnd = renderDistanceChunks * 16.0f;
		data.renderDistanceStart = data.renderDistanceEnd * 0.9f;
		float clear = 1.0f - Math.max(0.0f, Math.min(1.0f, bossOverlayDarkening)) * 0.75f;
		data.environmentalEnd = CLEAR_AIR_DISTANCE * clear;
		data.environmentalStart = data.environmentalEnd * 0.5f;
		return data;
	}
}
