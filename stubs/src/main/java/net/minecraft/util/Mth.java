// Stand-in for Minecraft's Mth math helpers (host type; not the real game).
package net.minecraft.util;

public final class Mth {
	public static final float DEG_TO_RAD = (float) (Math.PI / 180.0);

	private Mth() {
	}

	public static float sqrt(float value) {
		return (float) Math.sqrt(value);
	}

	public static float sin(float radians) {
		// Exact Math.sin here; the game reads a precomputed table, so results differ slightly.
		return (float) Math.sin(radians);
	}

	public static float cos(float radians) {
		return (float) Math.cos(radians);
	}

	public static float abs(float value) {
		return Math.abs(value);
	}

	public static int floor(double value) {
		return (int) Math.floor(value);
	}

	public static int clamp(int value, int min, int max) {
		return Math.min(Math.max(value, min), max);
	}

	public static float clamp(float value, float min, float max) {
		return value < min ? min : Math.min(value, max);
	}

	public static double clamp(double value, double min, double max) {
		return value < min ? min : Math.min(value, max);
	}

	/** start + t * (end - start). */
	public static float lerp(float t, float start, float end) {
		return start + t * (end - start);
	}

	public static double lerp(double t, double start, double end) {
		return start + t * (end - start);
	}
}
