/*
 * Polls the held state of fixed keys and mouse buttons from GLFW each tick into public flags for
 * the HUD. It also turns the clicks counted by registerClick into a per-second rate. cps holds the
 * count from the last wall-clock second that tick saw end. The rollover runs even when both
 * keystrokes and cps are off, so the counter never builds up across seconds.
 */
package com.tornemex.features;

import net.minecraft.client.Minecraft;

import org.lwjgl.glfw.GLFW;

/** Tracks WASD/space/mouse and CPS for HUD. */
public final class KeyTracker {
	public static boolean w;
	public static boolean a;
	public static boolean s;
	public static boolean d;
	public static boolean space;
	public static boolean shift;
	public static boolean lmb;
	public static boolean rmb;

	/**
	 * registerClick increments this, and tick resets it at each second boundary.
	 */
	public static int clicksThisSecond;
	private static int lastSecond;
	public static int cps;

	private KeyTracker() {
	}

	public static void tick(Minecraft client) {
		if (!FeatureConfig.keystrokes && !FeatureConfig.cps) {
			int sec = (int) (System.currentTimeMillis() / 1000L);
			if (sec != lastSecond) {
				cps = clicksThisSecond;
				clicksThisSecond = 0;
				lastSecond = sec;
			}
			// The key flags keep their last polled values while both features are off.
			return;
		}
		// The physical W/A/S/D/space/left-shift keys are read directly, whatever the player's key
		// bindings are.
		long handle = client.getWindow().handle();
		w = GLFW.glfwGetKey(handle, GLFW.GLFW_KEY_W) == GLFW.GLFW_PRESS;
		a = GLFW.glfwGetKey(handle, GLFW.GLFW_KEY_A) == GLFW.GLFW_PRESS;
		s = GLFW.glfwGetKey(handle, GLFW.GLFW_KEY_S) == GLFW.GLFW_PRESS;
		d = GLFW.glfwGetKey(handle, GLFW.GLFW_KEY_D) == GLFW.GLFW_PRESS;
		space = GLFW.glfwGetKey(handle, GLFW.GLFW_KEY_SPACE) == GLFW.GLFW_PRESS;
		shift = GLFW.glfwGetKey(handle, GLFW.GLFW_KEY_LEFT_SHIFT) == GLFW.GLFW_PRESS;
		lmb = GLFW.glfwGetMouseButton(handle, GLFW.GLFW_MOUSE_BUTTON_LEFT) == GLFW.GLFW_PRESS;
		rmb = GLFW.glfwGetMouseButton(handle, GLFW.GLFW_MOUSE_BUTTON_RIGHT) == GLFW.GLFW_PRESS;
		// Example: 7 clicks during second 1000; the first tick in second 1001 sets cps to 7 and
		// clears the counter.
		int sec = (int) (System.currentTimeMillis() / 1000L);
		if (sec != lastSecond) {
			cps = clicksThisSecond;
			clicksThisSecond = 0;
			lastSecond = sec;
		}
	}

	public static void registerClick() {
		clicksThisSecond++;
	}
}
