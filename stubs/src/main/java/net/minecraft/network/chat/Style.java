// Stand-in for Minecraft's chat Style (host type; not the real game).
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/** Immutable; null parts are unset. */
public final class Style {
	/**
	 * Keeps only colour, bold and font; italic, underline and similar formats are ignored, unlike
	 * Minecraft's Style, which records them.
	 */
	public static final Style EMPTY = new Style(null, null, null);

	private final Integer color;
	private final Boolean bold;
	private final FontDescription font;

	private Style(Integer color, Boolean bold, FontDescription font) {
		this.color = color;
		this.bold = bold;
		this.font = font;
	}

	public Style withColor(int rgb) {
		return new Style(rgb & 0xFFFFFF, bold, font);
	}

	public Style withBold(Boolean bold) {
		return new Style(color, bold, font);
	}

	public Style withFont(FontDescription font) {
		return new Style(color, bold, font);
	}

	/** RGB color, or null when unset. */
	public Integer getColor() {
		return color;
	}

	public boolean isBold() {
		return Boolean.TRUE.equals(bold);
	}

	Style applyTo(Style under) {
		return new Style(
				color != null ? color : under.color,
				bold != null ? bold : under.bold,
				font != null ? font : under.font);
	}

	Style applyFormat(ChatFormatting format) {
		if (format.getColor() != null) {
			return withColor(format.getColor());
		}
		return switch (format) {
			case BOLD -> withBold(true);
			default -> this;
		};
	}
}
