// Stand-in for Minecraft's MapColor (host type; not the real game).
package net.minecraft.world.level.material;

public class MapColor {
	public static final MapColor NONE = new MapColor(0x000000);

	/** The base colour as 0xRRGGBB. */
	public final int col;

	public MapColor(int rgb) {
		this.col = rgb & 0xFFFFFF;
	}

	/** The base colour shaded by the brightness, opaque, as 0xAARRGGBB; NONE gives 0. */
	public int calculateARGBColor(Brightness brightness) {
		if (this == NONE) return 0;
		int r = (col >> 16 & 0xFF) * brightness.modifier / 255;
		int g = (col >> 8 & 0xFF) * brightness.modifier / 255;
		int b = (col & 0xFF) * brightness.modifier / 255;
		return 0xFF000000 | r << 16 | g << 8 | b;
	}

	/**
	 * The game also has LOWEST (135), which this stub leaves out.
	 */
	public enum Brightness {
		LOW(180),
		NORMAL(220),
		HIGH(255);

		public final int modifier;

		Brightness(int modifier) {
			this.modifier = modifier;
		}
	}
}
