/*
 * Theme colors plus static drawing helpers that build text shadows, window tints, cards, panels
 * and circles out of plain rectangle fills. Every rounded shape goes through fillRounded. It fills
 * the straight middle band with one rectangle and draws each corner row as a 1-pixel-tall
 * rectangle, narrowed by cornerInsetSmooth. The card and glass helpers stack several rounded fills
 * (shadow, border, body, highlight) from the outside in. Each layer's alpha is scaled through
 * withAlphaArgb, so a single alpha argument fades the whole stack. No state is kept between calls.
 */
package com.tornemex.ui;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * Nova visual theme tokens.
 * Colors are 0xAARRGGBB.
 */
public final class NovaUiTheme {
    /**
     * Not instantiable; every member is static.
     */
    private NovaUiTheme() {
    }

    /** Primary brand accent (light violet). */
    public static final int ACCENT = 0xFFA29BFE;

    /** Solid brand violet. */
    public static final int ACCENT_SOLID = 0xFF6C5CE7;

    /** Secondary teal accent. */
    public static final int ACCENT_2 = 0xFF00CEC9;

    /** Feather accent (warm orange). */
    public static final int FEATHER_ORANGE = 0xFFFF9F43;

    /** Enabled / ON / positive state (green). */
    public static final int ENABLED_GREEN = 0xFF2ECC71;

    /** Dimmed enabled green. */
    public static final int ENABLED_GREEN_DIM = 0xFF1E8F4F;

    /** Card fill (frosted dark). */
    public static final int CARD_BG = 0xE0181824;
    public static final int CARD_BG_HOVER = 0xF0222234;
    public static final int CARD_BORDER = 0x33FFFFFF;

    public static final int MENU_BG = 0xF014141C;

    /** Primary text. */
    public static final int TEXT = 0xFFF1F5F9;
    public static final int TEXT_DIM = 0xFF94A3B8;

    /** Frosted-glass panels. */
    public static final int GLASS = 0xC8181824;
    public static final int GLASS_HOVER = 0xE02A2A3C;
    public static final int GLASS_BORDER = 0x28FFFFFF;

    public static final int DANGER = 0xFFE17055;
    public static final int SUCCESS = 0xFF00B894;

    /** Panel fill. */
    public static final int PANEL = 0xE014141E;
    public static final int PANEL_SOFT = 0xB8161620;

    public static final int WINDOW_TINT = 0xA0101018;
    public static final int WINDOW_TINT_EDGE = 0x70101018;

    /**
     * Centers on cx by shifting left half the styled width. The shadow copy is drawn first at (+1,
     * +1), so the colored text paints over it.
     */
    public static void drawCentered(GuiGraphicsExtractor g, Font font, Component text, int cx, int y, int color) {
        Component styled = NovaFonts.ui(text);
        int tw = font.width(styled);
        g.text(font, styled, cx - tw / 2 + 1, y + 1, NovaUiAnim.withAlpha(0x000000, 0.35f), false);
        g.text(font, styled, cx - tw / 2, y, color, false);
    }

    /** Centered title text with a drop shadow. */
    public static void drawCenteredTitle(GuiGraphicsExtractor g, Font font, String text, int cx, int y, int color) {
        Component c = NovaFonts.title(text);
        int tw = font.width(c);
        g.text(font, c, cx - tw / 2 + 1, y + 1, NovaUiAnim.withAlpha(0x000000, 0.3f), false);
        g.text(font, c, cx - tw / 2, y, color, false);
    }

    /** Tints the whole window with a darkening gradient. */
    public static void fillWindowGlass(GuiGraphicsExtractor g, int width, int height) {
        // The base tint covers everything. The top third then fades from extra darkness to clear,
        // and the bottom third fades from clear to darker. For height 300 the bands are rows 0–100
        // and 200–300, and the middle keeps only the base tint.
        g.fill(0, 0, width, height, WINDOW_TINT);
        g.fillGradient(0, 0, width, height / 3, 0x55101018, 0x00000000);
        g.fillGradient(0, height * 2 / 3, width, height, 0x00000000, 0x66101018);
    }

    /** Pause dim — translucent so the world stays visible. */
    public static void fillPauseDim(GuiGraphicsExtractor g, int width, int height) {
        // The two halves split at height / 2, and the bottom half ends heavier (0x55) than the top
        // starts (0x40).
        g.fill(0, 0, width, height, 0x66101018);
        g.fillGradient(0, 0, width, height / 2, 0x40101018, 0x20101018);
        g.fillGradient(0, height / 2, width, height, 0x20101018, 0x55101018);
    }

    /**
     * Frosted-glass card with shadow, border and top highlight.
     */
    public static void fillFrostCard(GuiGraphicsExtractor g, int x, int y, int w, int h, float alpha) {
        // Empty sizes and near-zero alpha draw nothing at all.
        if (w <= 0 || h <= 0 || alpha <= 0.01f) return;
        float a = Mth.clamp(alpha, 0.0F, 1.0F);
        // The corner radius is one sixth of the shorter side, kept within 10..18. A 120x60 card
        // gets 10 and a 300x240 card gets 18; fillRounded may still shrink it to half the shorter
        // side.
        int r = Math.min(18, Math.max(10, Math.min(w, h) / 6));

        // The shadow reaches 6 px past each side, 4 px above and 8 px below (y - 4 + h + 12), so
        // it sits lower than the card.
        fillRounded(g, x - 6, y - 4, w + 12, h + 12, r + 4, withAlphaArgb(0x28, 0x00, 0x00, 0x00, a));
        fillRounded(g, x - 1, y - 1, w + 2, h + 2, r + 1, withAlphaArgb(0x38, 0xFF, 0xFF, 0xFF, a));
        fillRounded(g, x, y, w, h, r, withAlphaArgb(0xB8, 0x16, 0x16, 0x1E, a));
        fillRounded(g, x + 1, y + 1, w - 2, h - 2, Math.max(6, r - 1), withAlphaArgb(0x55, 0x1C, 0x1C, 0x26, a * 0.70f));
        // This 2 px highlight strip is inset 10 px on each side. For cards 20 px wide or less, w -
        // 20 is not positive and fillRounded skips it.
        fillRounded(g, x + 10, y + 2, w - 20, 2, 2, withAlphaArgb(0x30, 0xFF, 0xFF, 0xFF, a * 0.45f));
    }

    /**
     * Rounded frosted-glass panel.
     */
    public static void fillPanel(GuiGraphicsExtractor g, int x, int y, int w, int h, int radius) {
        // The radius is raised to at least 12 before fillSoftGlass clamps it again.
        int r = Math.max(12, radius);
        fillSoftGlass(g, x, y, w, h, r, 0.95f);
    }

    /**
     * The radius is clamped to half the shorter side, and a radius of 0 falls back to a single
     * rectangle. For example, w=40, h=20, radius 14 gives r=10. Rows 0–9 and 10–19 all come from
     * the corner loops, and no middle band is drawn.
     */
    public static void fillRounded(GuiGraphicsExtractor g, int x, int y, int w, int h, int radius, int color) {
        if (w <= 0 || h <= 0) return;
        int r = Mth.clamp(radius, 0, Math.min(w, h) / 2);
        if (r <= 0) {
            g.fill(x, y, x + w, y + h, color);
            return;
        }
        for (int row = 0; row < r; row++) {
            int inset = cornerInsetSmooth(row, h, r);
            g.fill(x + inset, y + row, x + w - inset, y + row + 1, color);
        }
        // Because r is at most h / 2, the corner loops alone cover every row when h equals 2r.
        if (h > r * 2) {
            g.fill(x, y + r, x + w, y + h - r, color);
        }
        for (int row = h - r; row < h; row++) {
            int inset = cornerInsetSmooth(row, h, r);
            g.fill(x + inset, y + row, x + w - inset, y + row + 1, color);
        }
    }

    /**
     * Order matters here. A faint halo is drawn first, then the full shape in the border color,
     * then the fill inset by 1 px, which leaves a 1 px ring of border color. The radius is at
     * least 8.
     */
    public static void fillRoundedBorder(GuiGraphicsExtractor g, int x, int y, int w, int h, int radius, int fill,
                                         int border) {
        if (w <= 0 || h <= 0) return;
        int r = Math.max(radius, 8);
        fillRounded(g, x - 1, y - 1, w + 2, h + 2, r + 1, withAlphaArgb(0x18, 0xFF, 0xFF, 0xFF, 0.5f));
        fillRounded(g, x, y, w, h, r, border);
        fillRounded(g, x + 1, y + 1, w - 2, h - 2, Math.max(2, r - 1), fill);
    }

    /**
     * Frosted-glass card for panels / tiles. Multi-layer, translucent body, subtle
     * top highlight. Alpha 0..1 scales the whole stack.
     */
    public static void fillSoftGlass(GuiGraphicsExtractor g, int x, int y, int w, int h, int radius, float alpha) {
        if (w <= 0 || h <= 0 || alpha <= 0.01f) return;
        float a = Mth.clamp(alpha, 0.0F, 1.0F);
        // Unlike fillFrostCard, the caller's radius is used here, clamped with a floor of 10.
        int r = Mth.clamp(radius, 10, Math.min(w, h) / 2);

        // outer shadow
        fillRounded(g, x - 5, y - 4, w + 10, h + 8, r + 5, withAlphaArgb(0x10, 0x00, 0x00, 0x00, a));
        fillRounded(g, x - 3, y - 2, w + 6, h + 4, r + 3, withAlphaArgb(0x22, 0x08, 0x08, 0x12, a));
        // glass border (light+alpha)
        fillRounded(g, x - 1, y - 1, w + 2, h + 2, r + 1, withAlphaArgb(0x28, 0xFF, 0xFF, 0xFF, a * 0.35f));
        // translucent body — you can see the window behind
        fillRounded(g, x, y, w, h, r, withAlphaArgb(0x6A, 0x12, 0x12, 0x1C, a));
        // The inner layer is inset 1 px with radius r - 1 (at least 4) and stacks on the outer
        // body, so the interior is denser than the rim.
        fillRounded(g, x + 1, y + 1, w - 2, h - 2, Math.max(4, r - 1), withAlphaArgb(0x78, 0x14, 0x14, 0x1E, a));
        // top highlight
        fillRounded(g, x + 6, y + 2, w - 12, 3, 2, withAlphaArgb(0x40, 0xFF, 0xFF, 0xFF, a * 0.4f));
    }

    /** Builds an ARGB color from its channels, scaling the alpha by mul. */
    private static int withAlphaArgb(int a, int r, int g, int b, float mul) {
        // The alpha is scaled and truncated, then clamped to 0..255; the color channels are placed
        // unmasked. Example: a=0x28 (40) with mul 0.35 gives 14, which is 0x0E.
        int aa = Mth.clamp((int) (a * mul), 0, 255);
        return (aa << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Each row dy gets the half-width floor(sqrt(r² − dy²)) and spans cx - span to cx + span
     * inclusive. With radius 42, row 0 is 85 px wide, and the rows at ±42 have span 0 and are
     * skipped.
     */
    public static void fillCircle(GuiGraphicsExtractor g, int cx, int cy, int radius, int color) {
        if (radius <= 0) return;
        int r2 = radius * radius;
        for (int dy = -radius; dy <= radius; dy++) {
            int span = (int) Math.floor(Math.sqrt(r2 - dy * dy));
            if (span <= 0) continue;
            g.fill(cx - span, cy + dy, cx + span + 1, cy + dy + 1, color);
        }
    }

    /** Horizontal inset of a row inside a rounded corner; 0 for rows outside the corners. */
    private static int cornerInsetSmooth(int row, int h, int r) {
        // t is the row's center distance from the arc's center, as a fraction of r. sqrt(1 − t²)·r
        // is the arc's horizontal reach, biased by +0.25 before flooring. With r=10, row 0 has
        // t=0.95 and reach 3.37, which floors to 3, so the inset is 7; row 9 has reach 10.24, so
        // the inset is 0.
        if (row < r) {
            float t = (r - row - 0.5f) / r;
            return r - (int) Math.floor(Math.sqrt(Math.max(0.0f, 1.0f - t * t)) * r + 0.25);
        }
        // This mirrors the top case. Row h - r gives a near-zero inset, and row h - 1 gets the
        // same inset as row 0.
        if (row >= h - r) {
            float t = (row - (h - r) + 0.5f) / r;
            return r - (int) Math.floor(Math.sqrt(Math.max(0.0f, 1.0f - t * t)) * r + 0.25);
        }
        return 0;
    }
}
