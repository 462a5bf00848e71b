/*
 * Maps a feature key to a fixed icon style (background colour, accent colour and a short text
 * glyph) and paints that style as a small tile. draw paints a rounded square, a thin highlight
 * strip, a translucent accent bar along the bottom edge and the centred glyph. drawCentered paints
 * only a faint circle and the glyph around a centre point, and it ignores the style colours. Both
 * methods call forKey on every draw, so an unknown key still renders, using the "?" default style,
 * and no state is kept between calls.
 */
package com.tornemex.ui;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public final class ModIcons {
    private ModIcons() {}

    /**
     * Colours are packed ARGB ints, passed straight to the fill and text calls. The glyph may be
     * several characters long, so its width varies and the drawing methods centre it by its
     * measured width.
     */
    public record Style(int bg, int accent, String glyph) {}

    /**
     * Matching is exact and case-sensitive, so any other key, including a differently cased one,
     * falls to the default branch. A null key makes the String switch throw NullPointerException.
     * Each call builds a new Style.
     */
    public static Style forKey(String key) {
        return switch (key) {
            case "fpsBoost" -> new Style(0xFF201010, 0xFFFF7675, "⚡");
            case "fullbright" -> new Style(0xFF2A2208, 0xFFFFD166, "☀");
            case "fps" -> new Style(0xFF1A1830, 0xFFA29BFE, "F");
            case "zoom" -> new Style(0xFF12182A, 0xFF74B9FF, "◎");
            case "directionHud" -> new Style(0xFF101828, 0xFF74B9FF, "N");
            case "coordinates" -> new Style(0xFF102028, 0xFF00CEC9, "XYZ");
            case "keystrokes" -> new Style(0xFF181820, 0xFFE8EAF6, "WASD");
            case "cps" -> new Style(0xFF281818, 0xFFE17055, "CPS");
            case "lowFire" -> new Style(0xFF281808, 0xFFE17055, "F");
            case "hitColor" -> new Style(0xFF3D1A1A, 0xFFFF6B6B, "⚔");
            case "armorHud" -> new Style(0xFF1A2028, 0xFF636E72, "A");
            case "potionHud" -> new Style(0xFF201028, 0xFFE056FD, "P");
            case "minimap" -> new Style(0xFF102020, 0xFF00CEC9, "◎");
            case "waypoints" -> new Style(0xFF102018, 0xFF55EFC4, "✈");
            case "pingDisplay" -> new Style(0xFF102018, 0xFF00B894, "ms");
            case "timeDisplay" -> new Style(0xFF201810, 0xFFFDCB6E, "T");
            case "oreHighlighter" -> new Style(0xFF201810, 0xFFFDCB6E, "*");
            case "hitboxes" -> new Style(0xFF281818, 0xFFFF7675, "▣");
            case "customCrosshair" -> new Style(0xFF1A1A2E, 0xFFE8EAF6, "+");
            case "blockOutline" -> new Style(0xFF1E1E28, 0xFFA29BFE, "□");
            case "itemPhysics" -> new Style(0xFF201810, 0xFFFDCB6E, "i");
            case "particleMultiplier" -> new Style(0xFF201028, 0xFFE056FD, "*");
            case "scoreboard" -> new Style(0xFF1A1A22, 0xFFDFE6E9, "#");
            case "toggleSprint" -> new Style(0xFF102018, 0xFF55EFC4, ">>");
            case "toggleSneak" -> new Style(0xFF181820, 0xFF8892B0, "vv");
            case "autoGG" -> new Style(0xFF102010, 0xFF00B894, "GG");
            case "chatMentions" -> new Style(0xFF181028, 0xFFA29BFE, "@");
            case "motionBlur" -> new Style(0xFF1A1528, 0xFFDFE6E9, "≈");
            case "noHurtCam" -> new Style(0xFF281818, 0xFFFF7675, "!");
            case "fogCustomizer" -> new Style(0xFF1A2430, 0xFF81ECEC, "~");
            case "freeLook" -> new Style(0xFF181828, 0xFF74B9FF, "↻");
            case "perspective" -> new Style(0xFF181828, 0xFFA29BFE, "◉");
            default -> new Style(0xFF16161E, 0xFFA29BFE, "?");
        };
    }

    public static void draw(GuiGraphicsExtractor g, Font font, String key, int x, int y, int size, boolean on) {
        Style s = forKey(key);
        // When off, the style colours are swapped for one fixed dim pair, so all disabled tiles
        // share colours and differ only by glyph.
        int bg = on ? s.bg() : 0xFF121218;
        int accent = on ? s.accent() : 0xFF555566;
        NovaUiTheme.fillRounded(g, x, y, size, size, 8, bg);
        // Two-pixel highlight strip, inset one pixel from the top-left, with a stronger alpha when
        // the tile is on.
        NovaUiTheme.fillRounded(g, x + 1, y + 1, size - 2, 2, 1, on ? 0x33FFFFFF : 0x11FFFFFF);
        // Keeps the accent's RGB and forces the alpha byte to 0x88, so the three-pixel bottom bar
        // is always half-transparent whatever alpha the accent carries.
        g.fill(x, y + size - 3, x + size, y + size, (accent & 0x00FFFFFF) | 0x88000000);
        String glyph = s.glyph();
        int gw = font.width(glyph);
        // Example: size 24 and a glyph 6 pixels wide give gx = x + 9. A glyph wider than size
        // gives a negative offset and spills past the left edge.
        int gx = x + (size - gw) / 2;
        // Treats the glyph as 8 pixels tall, so size 24 gives gy = y + 8.
        int gy = y + (size - 8) / 2;
        g.text(font, Component.literal(glyph), gx, gy, accent, false);
    }

    public static void drawCentered(GuiGraphicsExtractor g, Font font, String key, int cx, int cy, boolean on) {
        Style s = forKey(key);
        // The style's accent is not used here; the glyph colour depends only on the on flag.
        int accent = on ? 0xFFD0D0D0 : 0xFF6A6A6A;
        String glyph = s.glyph();
        // The radius is fixed, so callers choose only the centre, not the size.
        int r = 22;
        NovaUiTheme.fillCircle(g, cx, cy, r, on ? 0x22FFFFFF : 0x14FFFFFF);
        int gw = font.width(glyph);
        // Subtracting 4 centres an 8-pixel-high line on cy.
        g.text(font, Component.literal(glyph), cx - gw / 2, cy - 4, accent, false);
    }
}
