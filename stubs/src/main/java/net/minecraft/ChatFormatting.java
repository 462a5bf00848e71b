// Stand-in for Minecraft's ChatFormatting (host type; not the real game).
package net.minecraft;

/**
 * Only a few of the game's formatting codes are defined here.
 */
public enum ChatFormatting {
	DARK_GRAY(0x555555),
	GRAY(0xAAAAAA),
	BLUE(0x5555FF),
	GREEN(0x55FF55),
	AQUA(0x55FFFF),
	RED(0xFF5555),
	GOLD(0xFFAA00),
	YELLOW(0xFFFF55),
	BOLD(null);

	private final Integer color;

	ChatFormatting(Integer color) {
		this.color = color;
	}

	/** RGB color, or null for a formatting flag such as BOLD. */
	public Integer getColor() {
		return color;
	}

}
