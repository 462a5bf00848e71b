// Stand-in for Minecraft's Font (host type; not the real game): a fixed-width font, 6 px a character.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
	static final int CHAR_WIDTH = 6;
	static final int LINE_HEIGHT = 9;

	public final int lineHeight = LINE_HEIGHT;

	public Font() {
	}

	public int width(String text) {
		// No per-glyph widths, unlike the game.
		return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH;
	}

	public int width(Component text) {
		return text == null ? 0 : width(text.getString());
	}
}
