/*
 * Turns plain strings or components into literal components styled with the mod's "ui" or "title"
 * font resources. If building the style or component throws, markBroken sets a shared volatile
 * flag. While that flag is set, the style methods return Style.EMPTY, so text falls back to the
 * vanilla font for the rest of the session.
 */
package com.tornemex.ui;

import com.tornemex.NovaConstants;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FontDescription;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;

/** Styled text with bundled smooth fonts when available; falls back to vanilla if missing. */
public final class NovaFonts {
	/** Smooth fonts enabled; falls back to vanilla once marked broken. */
	private static final boolean SMOOTH_FONTS = true;

	private static final Identifier UI_FONT_ID = Identifier.fromNamespaceAndPath("nova-client", "ui");
	private static final Identifier TITLE_FONT_ID = Identifier.fromNamespaceAndPath("nova-client", "title");
	private static final FontDescription UI_FONT = new FontDescription.Resource(UI_FONT_ID);
	private static final FontDescription TITLE_FONT = new FontDescription.Resource(TITLE_FONT_ID);

	/**
	 * Set only by markBroken and never cleared; volatile so that every thread sees the change.
	 */
	private static volatile boolean broken;

	private NovaFonts() {
	}

	public static Style uiStyle() {
		if (!SMOOTH_FONTS || !smoothEnabled()) {
			return Style.EMPTY;
		}
		try {
			return Style.EMPTY.withFont(UI_FONT);
		} catch (Throwable t) {
			markBroken();
			return Style.EMPTY;
		}
	}

	public static Style titleStyle() {
		if (!SMOOTH_FONTS || !smoothEnabled()) {
			return Style.EMPTY;
		}
		try {
			return Style.EMPTY.withFont(TITLE_FONT);
		} catch (Throwable t) {
			markBroken();
			return Style.EMPTY;
		}
	}

	public static void markBroken() {
		// The warning is logged only by a call that finds the flag still clear.
		if (!broken) {
			broken = true;
			NovaConstants.LOGGER.warn("Nova smooth fonts disabled for this session (fallback to vanilla)");
		}
	}

	public static Component text(String plain) {
		// A null string becomes empty text rather than failing.
		String s = plain == null ? "" : plain;
		try {
			return Component.literal(s).withStyle(uiStyle());
		} catch (Throwable t) {
			markBroken();
			return Component.literal(s);
		}
	}

	public static Component title(String plain) {
		String s = plain == null ? "" : plain;
		try {
			return Component.literal(s).withStyle(titleStyle());
		} catch (Throwable t) {
			markBroken();
			return Component.literal(s);
		}
	}

	public static Component ui(Component source) {
		if (source == null) {
			return text("");
		}
		try {
			// Only the plain string is kept, so any style on the source is replaced by the ui
			// font.
			String s = source.getString();
			return Component.literal(s).withStyle(uiStyle());
		} catch (Throwable t) {
			markBroken();
			return Component.literal(source.getString());
		}
	}

	public static Component titleOf(Component source) {
		if (source == null) {
			return title("");
		}
		try {
			String s = source.getString();
			return Component.literal(s).withStyle(titleStyle());
		} catch (Throwable t) {
			markBroken();
			return Component.literal(source.getString());
		}
	}

	private static boolean smoothEnabled() {
		return !broken;
	}
}
