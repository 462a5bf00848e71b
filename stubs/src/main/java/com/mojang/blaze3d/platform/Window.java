// Stand-in for Blaze3D's Window (host type; not the real game): a headless window of a fixed GUI size.
package com.mojang.blaze3d.platform;

public class Window {
	/**
	 * Fixed value; the game returns the real GLFW window handle.
	 */
	private static final long HANDLE = 1L;

	private final int guiScaledWidth = Integer.getInteger("nova.guiWidth", 854);
	private final int guiScaledHeight = Integer.getInteger("nova.guiHeight", 480);

	public Window() {
	}

	public int getGuiScaledWidth() {
		return guiScaledWidth;
	}

	public int getGuiScaledHeight() {
		return guiScaledHeight;
	}

	public long handle() {
		return HANDLE;
	}
}
