// Stand-in for LWJGL's GLFW binding (host type; not the real library): answers from the keys and buttons the host holds down.
package org.lwjgl.glfw;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class GLFW {
	public static final int GLFW_RELEASE = 0;
	public static final int GLFW_PRESS = 1;

	public static final int GLFW_KEY_SPACE = 32;
	public static final int GLFW_KEY_A = 65;
	public static final int GLFW_KEY_D = 68;
	public static final int GLFW_KEY_S = 83;
	public static final int GLFW_KEY_W = 87;
	public static final int GLFW_KEY_ESCAPE = 256;
	public static final int GLFW_KEY_BACKSPACE = 259;
	public static final int GLFW_KEY_DELETE = 261;
	public static final int GLFW_KEY_LEFT_SHIFT = 340;

	public static final int GLFW_MOUSE_BUTTON_LEFT = 0;
	public static final int GLFW_MOUSE_BUTTON_RIGHT = 1;

	private static final Set<Integer> KEYS_DOWN = ConcurrentHashMap.newKeySet();
	private static final Set<Integer> BUTTONS_DOWN = ConcurrentHashMap.newKeySet();

	private GLFW() {
	}

	/**
	 * The window handle is ignored, unlike GLFW, which reports the key state of that window; here
	 * any handle, even 0, answers from the keys the host holds.
	 */
	public static int glfwGetKey(long window, int key) {
		return KEYS_DOWN.contains(key) ? GLFW_PRESS : GLFW_RELEASE;
	}

	public static int glfwGetMouseButton(long window, int button) {
		return BUTTONS_DOWN.contains(button) ? GLFW_PRESS : GLFW_RELEASE;
	}

	/** Host side: holds or releases a key. */
	public static void setKey(int key, boolean down) {
		if (down) KEYS_DOWN.add(key);
		else KEYS_DOWN.remove(key);
	}

	/** Host side: holds or releases a mouse button. */
	public static void setMouseButton(int button, boolean down) {
		if (down) BUTTONS_DOWN.add(button);
		else BUTTONS_DOWN.remove(button);
	}
}
