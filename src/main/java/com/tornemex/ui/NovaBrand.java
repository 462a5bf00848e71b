/*
 * Draws the logo texture at several screen positions, sliding it into place as an appear fraction
 * rises. If the blit throws, it falls back to plain "NOVA" text. Every variant goes through
 * blitLogo, which scales the whole texture onto a square of the requested size. Callers drive the
 * animation by passing appear each frame; the class keeps no state.
 */
package com.tornemex.ui;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

public final class NovaBrand {
    private static final Identifier LOGO = Identifier.fromNamespaceAndPath("nova-client", "textures/gui/logo.png");
    /**
     * Texture width and height; passed both as the region size and as the full texture size, so
     * the entire image is scaled into the square.
     */
    private static final int LOGO_TEX = 1024;

    private NovaBrand() {
    }

    private static void blitLogo(GuiGraphicsExtractor g, int x, int y, int size) {
        g.blit(RenderPipelines.GUI_TEXTURED, LOGO, x, y, 0f, 0f, size, size, LOGO_TEX, LOGO_TEX, LOGO_TEX, LOGO_TEX);
    }

    /** Corner logo mark that slides in as it appears. */
    public static void drawCornerMark(GuiGraphicsExtractor g, Font font, int x, int y, float time, float appear) {
        // Below 0.02 nothing is drawn, which keeps an animation that has barely started from
        // showing anything.
        if (appear < 0.02f) {
            return;
        }
        int size = 64;
        // appear 0 puts the mark 8 pixels below y, 0.5 puts it 4 pixels below, and 1 puts it at y.
        int drawY = y + (int) ((1f - appear) * 8f);
        // Any Throwable from the blit, such as a missing texture, falls back to faded text.
        try {
            blitLogo(g, x, drawY, size);
        } catch (Throwable t) {
            g.text(font, Component.literal("NOVA"), x, drawY + 20, NovaUiAnim.withAlpha(0xFFFFFF, appear), true);
        }
    }

    /** Small bottom-right watermark. */
    public static void drawCornerWatermark(GuiGraphicsExtractor g, Font font, int width, int height, float time) {
        int size = 28;
        // 12-pixel right margin and 10-pixel bottom margin for a 28-pixel mark.
        int x = width - size - 12;
        int y = height - size - 10;
        try {
            blitLogo(g, x, y, size);
        } catch (Throwable t) {
            String brand = "NOVA";
            int tw = font.width(brand);
            g.text(font, Component.literal(brand), width - tw - 14, height - 16,
                    NovaUiAnim.withAlpha(0xA29BFE, 0.85f), true);
        }
    }

    public static void drawTitleLogo(GuiGraphicsExtractor g, Font font, int cx, int y, float time, float appear) {
        drawTitleLogo(g, font, cx, y, 72, time, appear);
    }

    /** Horizontally centered logo. */
    public static void drawTitleLogo(GuiGraphicsExtractor g, Font font, int cx, int y, int size, float time, float appear) {
        if (appear < 0.02f) {
            return;
        }
        // The size is clamped to 64..360, so 40 draws at 64 and 400 draws at 360.
        int s = Mth.clamp(size, 64, 360);
        // appear is clamped here, so values above 1 never lift the logo above y; the slide covers
        // 10 pixels.
        int drawY = y + (int) ((1f - Mth.clamp(appear, 0f, 1f)) * 10f);
        int x = cx - s / 2;
        try {
            blitLogo(g, x, drawY, s);
        } catch (Throwable t) {
            String brand = "NOVA";
            Component c = NovaFonts.title(brand);
            int tw = font.width(c);
            // The fallback text is centred horizontally and placed near the middle of the square
            // the logo would fill.
            g.text(font, c, cx - tw / 2, drawY + s / 2 - 6,
                    NovaUiAnim.withAlpha(0xFFFFFF, appear), true);
        }
    }

    /** Top-right logo. */
    public static void drawTopRightLogo(GuiGraphicsExtractor g, Font font, int screenW, float appear) {
        if (appear < 0.02f) {
            return;
        }
        int size = 44;
        int x = screenW - size - 16;
        // Rests 12 pixels from the top and slides in over 8 pixels.
        int y = 12 + (int) ((1f - Mth.clamp(appear, 0f, 1f)) * 8f);
        try {
            blitLogo(g, x, y, size);
        } catch (Throwable t) {
            g.text(font, Component.literal("NOVA"), x, y + 14, NovaUiAnim.withAlpha(0xFFFFFF, appear), true);
        }
    }
}
