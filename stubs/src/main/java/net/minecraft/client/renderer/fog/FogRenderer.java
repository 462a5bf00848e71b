// Stand-in for Minecraft's FogRenderer (host type; not the real game).
package net.minecraft.client.renderer.fog;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.multiplayer.ClientLevel;

public class FogRenderer {
	/**
	 * Both fogs end at the edge of the loaded chunks; the render-distance fog starts at 90% of that, the
	 * environmental (air) fog at a quarter. A boss overlay's darkening (0 to 1) pulls the environmental fog
	 * in to a quarter at most.
	 */
	public FogData setupFog(Camera camera, int renderDistanceChunks, DeltaTracker deltaTracker,
			float bossOverlayDarkening, ClientLevel level) {
		// Ignores camera and level; the game also changes fog under water, in lava and with
		// blindness.
		FogData data = new FogData();
		data.renderDistanceEnd = renderDistanceChunks * 16.0f;
		data.renderDistanceStart = data.renderDistanceEnd * 0.9f;
		float clear = 1.0f - Math.max(0.0f, Math.min(1.0f, bossOverlayDarkening)) * 0.75f;
		data.environmentalEnd = data.renderDistanceEnd * clear;
		data.environmentalStart = data.environmentalEnd * 0.25f;
		return data;
	}
}
