/*
 * Forces a third-person-back camera while the perspective setting is on, restores the earlier
 * camera type when it goes off, and keeps or restores the player's rotation around a held
 * free-look key. onTogglePerspective and tick share savedType and perspectiveActive. The toggle
 * saves the current type before switching. Each tick switches back to third person whenever the
 * camera drifts to first person, and restores the saved type once, on the first tick after the
 * setting goes off.
 */
package com.tornemex.features;

import com.tornemex.ui.NovaKeybindRegistry;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

public final class CameraFeatures {
	private CameraFeatures() {}

	/**
	 * Only onTogglePerspective writes this, so if the setting turns on without that call, the last
	 * saved value (first person at start) is what gets restored.
	 */
	private static CameraType savedType = CameraType.FIRST_PERSON;
	private static boolean perspectiveActive = false;
	private static float freeLookYaw;
	private static float freeLookPitch;
	/**
	 * Set from the tick that captures yaw and pitch until the tick that writes them back; a tick
	 * with no player clears it, so the next hold captures fresh values.
	 */
	private static boolean freeLookHolding = false;

	public static void onTogglePerspective() {
		Minecraft mc = Minecraft.getInstance();
		if (mc.options == null) {
			return;
		}
		if (FeatureConfig.perspective) {
			savedType = mc.options.getCameraType();
			mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
			perspectiveActive = true;
		} else if (perspectiveActive) {
			mc.options.setCameraType(savedType != null ? savedType : CameraType.FIRST_PERSON);
			perspectiveActive = false;
		}
	}

	public static void tick(Minecraft client) {
		if (client.options == null) {
			return;
		}

		if (FeatureConfig.perspective) {
			CameraType current = client.options.getCameraType();
			// Only first person is overridden; a front-facing third-person camera picked while the
			// setting is on is left alone.
			if (current.isFirstPerson()) {
				client.options.setCameraType(CameraType.THIRD_PERSON_BACK);
			}
			perspectiveActive = true;
		} else if (perspectiveActive) {
			client.options.setCameraType(savedType != null ? savedType : CameraType.FIRST_PERSON);
			perspectiveActive = false;
		}

		final LocalPlayer player = client.player;
		if (player == null) {
			freeLookHolding = false;
			return;
		}

		// Opening any screen counts as releasing the key, so the stored rotation is written back
		// at once.
		boolean desired = FeatureConfig.freeLook
			&& NovaKeybindRegistry.isFreeLookHeld()
			&& client.screen == null;

		if (desired) {
			// Capture only on the first held tick; later ticks must not overwrite the rotation to
			// return to.
			if (!freeLookHolding) {
				freeLookYaw = player.getYRot();
				freeLookPitch = player.getXRot();
				freeLookHolding = true;
			}
		} else if (freeLookHolding) {
			player.setYRot(freeLookYaw);
			player.setXRot(freeLookPitch);
			freeLookHolding = false;
		}
	}
}
