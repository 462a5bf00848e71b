/*
 * Draws a Minecraft menu button in one of several visual styles, with a delayed slide-and-fade
 * entrance and a hover transition. Static factories choose a Variant and build the label with
 * NovaFonts: the title font for nav buttons and the text font for the rest. Each frame,
 * extractContents calls extractSafe. That method advances the hover and entrance state kept in the
 * fields, then branches on the variant to draw plain text, scaled title text, or a rounded box
 * with a border and centred text. If drawing throws, NovaFonts is marked broken and the raw label
 * is drawn instead. withAppearDelay may be called after a factory to stagger the entrance.
 */
package com.tornemex.ui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * Botón custom de Nova Client con estilos modernos, hover animado suave
 * y fade-in escalonado. Extiende {@link net.minecraft.client.gui.components.Button}.
 */
public class NovaMenuButton extends Button {

    /**
     * Selects the drawing branch in extractSafe. NAV and NAV_QUIT, TEXT, PLAIN, PRIMARY and QUIT
     * each return from their own branch, and the remaining four share the glass branch.
     */
    public enum Variant {
        /** Vidrio oscuro con borde sutil. */
        DEFAULT,
        /** Vidrio con borde de acento al hover. */
        ACCENT,
        /** Botón primario relleno con borde de acento. */
        PRIMARY,
        /** Solo texto, sin fondo, con subrayado al hover. */
        PLAIN,
        /** Tinte rojo (QUIT GAME). */
        QUIT,
        /** Cápsula de toolbar. */
        TOOLBAR,
        /** Cápsula de toolbar con fondo casi transparente. */
        TOOLBAR_INSET,
        /** Solo texto con cambio de color al hover. */
        TEXT,
        /** Texto de título que crece al hover. */
        NAV,
        /** Variante roja de NAV (QUIT GAME). */
        NAV_QUIT
    }

    private final Variant variant;
    private final String icon;

    /**
     * Hover progress from 0 to 1, eased toward its target every drawn frame. It drives colour
     * blends, the nav scale and the underline width.
     */
    private float hoverAnim;
    /**
     * Raw entrance progress toward 1. It is only advanced once appearStarted is true, and it is
     * shaped by easeOutQuint before use.
     */
    private float appearAnim;
    /**
     * Seconds left before the entrance begins, counted down by the clamped per-frame dt rather
     * than by wall-clock time. At the default of 0, the first frame's countdown starts the
     * entrance at once.
     */
    private float appearDelay;
    private boolean appearStarted;

    protected NovaMenuButton(int x, int y, int width, int height,
                             Component message, OnPress onPress,
                             CreateNarration narration,
                             Variant variant, String icon) {
        super(x, y, width, height, message, onPress, narration);
        this.variant = variant;
        // A null icon is stored as an empty string, so the field is never null.
        this.icon = icon == null ? "" : icon;
    }

    public static NovaMenuButton menu(int x, int y, int w, int h,
                                      String icon, String label, OnPress onPress) {
        return new NovaMenuButton(x, y, w, h, NovaFonts.text(label),
            onPress, DEFAULT_NARRATION, Variant.DEFAULT, icon);
    }

    public static NovaMenuButton accent(int x, int y, int w, int h,
                                        String icon, String label, OnPress onPress) {
        return new NovaMenuButton(x, y, w, h, NovaFonts.text(label),
            onPress, DEFAULT_NARRATION, Variant.ACCENT, icon);
    }

    public static NovaMenuButton primary(int x, int y, int w, int h,
                                         String label, OnPress onPress) {
        return new NovaMenuButton(x, y, w, h, NovaFonts.text(label),
            onPress, DEFAULT_NARRATION, Variant.PRIMARY, "");
    }

    public static NovaMenuButton plain(int x, int y, int w, int h,
                                       String label, OnPress onPress) {
        return new NovaMenuButton(x, y, w, h, NovaFonts.text(label),
            onPress, DEFAULT_NARRATION, Variant.PLAIN, "");
    }

    public static NovaMenuButton quit(int x, int y, int w, int h, OnPress onPress) {
        return new NovaMenuButton(x, y, w, h, NovaFonts.text("QUIT GAME"),
            onPress, DEFAULT_NARRATION, Variant.QUIT, "");
    }

    public static NovaMenuButton toolbar(int x, int y, int w, int h,
                                         String glyph, String label, OnPress onPress) {
        return new NovaMenuButton(x, y, w, h, NovaFonts.text(label),
            onPress, DEFAULT_NARRATION, Variant.TOOLBAR, glyph);
    }

    public static NovaMenuButton toolbarInset(int x, int y, int w, int h,
                                              String glyph, String label, OnPress onPress) {
        return new NovaMenuButton(x, y, w, h, NovaFonts.text(label),
            onPress, DEFAULT_NARRATION, Variant.TOOLBAR_INSET, glyph);
    }

    /** Botón tipo nav con fuente de título. */
    public static NovaMenuButton nav(int x, int y, int w, int h, String label, OnPress onPress) {
        // The nav factories use NovaFonts.title. extractSafe also re-wraps the message with
        // titleOf when it draws.
        return new NovaMenuButton(x, y, w, h, NovaFonts.title(label),
            onPress, DEFAULT_NARRATION, Variant.NAV, "");
    }

    public static NovaMenuButton navQuit(int x, int y, int w, int h, OnPress onPress) {
        return new NovaMenuButton(x, y, w, h, NovaFonts.title("QUIT GAME"),
            onPress, DEFAULT_NARRATION, Variant.NAV_QUIT, "");
    }

    /**
     * Resets the entrance so the button stays hidden until the delay elapses, then eases in.
     * Returns this so the call can be chained onto a factory.
     */
    public NovaMenuButton withAppearDelay(float seconds) {
        this.appearDelay = seconds;
        this.appearAnim = 0f;
        this.appearStarted = false;
        return this;
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // Any Throwable from styled drawing is caught so that one broken button does not abort the
        // whole frame.
        try {
            extractSafe(graphics, mouseX, mouseY, delta);
        } catch (Throwable t) {
            // Marks the custom fonts as broken, then draws the label as a plain literal in opaque
            // white with the default font, offset 4 px right and 8 px down.
            NovaFonts.markBroken();
            try {
                Font font = Minecraft.getInstance().font;
                String s = getMessage().getString();
                graphics.text(font, Component.literal(s), getX() + 4, getY() + 8, 0xFFFFFFFF, false);
            } catch (Throwable ignored) {
                // Ni el fallback se puede dibujar; no romper el frame
            }
        }
    }

    private void extractSafe(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // Per-frame step for the animations: delta times 0.05, clamped to [0.004, 0.05]. For
        // example, delta 0.5 gives 0.025, delta 2 clamps to 0.05, and delta 0 still advances by
        // 0.004.
        float dt = Math.min(0.05f, Math.max(0.004f, delta * 0.05f));

        if (!appearStarted) {
            appearDelay -= dt;
            if (appearDelay <= 0f) appearStarted = true;
        } else {
            appearAnim = NovaUiAnim.smooth(appearAnim, 1f, 0.07f, dt);
        }
        // Until the delay expires, appear stays 0, so nothing is drawn.
        float appear = appearStarted ? NovaUiAnim.easeOutQuint(appearAnim) : 0f;
        // Below 2 % visibility the method returns before updating hover, so hover state does not
        // advance while the button is hidden.
        if (appear < 0.02f) return;

        // The hover target is 1 only while the pointer is over an active button, so a disabled
        // button eases back to idle.
        hoverAnim = NovaUiAnim.smooth(hoverAnim,
            (isHovered() && active) ? 1f : 0f, 0.05f, dt);

        int x = getX();
        // The button slides up into place from 8 px below. At appear 0.5 it sits 4 px low.
        int y = getY() + (int) ((1f - appear) * 8f);
        int w = getWidth();
        int h = getHeight();

        Font font = Minecraft.getInstance().font;
        Component msg = NovaFonts.ui(getMessage());
        // Centres an 8 px glyph row vertically. For example, h 20 gives textY = y + 6.
        int textY = y + (h - 8) / 2;

        if (variant == Variant.NAV || variant == Variant.NAV_QUIT) {
            int idle  = variant == Variant.NAV_QUIT ? 0xFFE8E0E0 : 0xFFF8FAFC;
            int hover = variant == Variant.NAV_QUIT ? 0xFFFF8A75 : 0xFFFFFFFF;
            int color = NovaUiAnim.lerpColor(idle, hover, hoverAnim);
            Component titleMsg = NovaFonts.titleOf(getMessage());
            int lineH = font.lineHeight;
            int navTextY = y + (h - lineH) / 2;
            // Hover -> la nav crece desde su borde izquierdo
            float baseScale = 0.82f;
            // Scale runs from 0.82 when idle to 1.20 when fully hovered. At hoverAnim 0.5 it is
            // 1.01.
            float scale = baseScale + hoverAnim * 0.38f;
            // The translate, scale and translate-back sequence anchors the scaling at the left
            // edge and the vertical middle of the text line, so the label grows rightward and
            // evenly up and down.
            float originX = x;
            float originY = navTextY + lineH * 0.5f;
            // Records whether the matrix push succeeded, so popMatrix runs only after a matching
            // push.
            boolean scaled = false;
            try {
                graphics.pose().pushMatrix();
                graphics.pose().translate(originX, originY);
                graphics.pose().scale(scale, scale);
                graphics.pose().translate(-originX, -originY);
                scaled = true;
            } catch (Throwable ignored) {
                // Si falla la transformación, dibuja sin escalar
            }
            try {
                // A black shadow offset by 1 px at 30 % of the entrance alpha, drawn before the
                // coloured text so the text sits on top.
                graphics.text(font, titleMsg, x + 1, navTextY + 1,
                    NovaUiAnim.withAlpha(0x00000000, appear * 0.3f), false);
                graphics.text(font, titleMsg, x, navTextY,
                    NovaUiAnim.withAlpha(color, appear), false);
            } finally {
                if (scaled) {
                    try { graphics.pose().popMatrix(); } catch (Throwable ignored) {}
                }
            }
            return;
        }

        if (variant == Variant.TEXT) {
            int color = NovaUiAnim.lerpColor(0xFFE17055, 0xFFFF8A75, hoverAnim);
            // Centres the text horizontally. For example, w 100 and tw 40 give x + 30.
            int tw = font.width(msg);
            graphics.text(font, msg, x + (w - tw) / 2, textY,
                NovaUiAnim.withAlpha(color, appear), false);
            return;
        }

        if (variant == Variant.PLAIN) {
            int idle = NovaUiTheme.TEXT;
            int hover = 0xFFFFFFFF;
            int color = NovaUiAnim.lerpColor(idle, hover, hoverAnim);
            int tw = font.width(msg);
            // The underline appears only past 8 % hover. Its width grows from 35 % to 100 % of the
            // text width and stays centred; tw 40 at hoverAnim 0.5 gives uw 27.
            if (hoverAnim > 0.08f) {
                // Places the underline 2 px below a row at least 9 px tall.
                int uy = textY + Math.max(9, font.lineHeight) + 2;
                int uw = (int) (tw * (0.35f + hoverAnim * 0.65f));
                int ux = x + (w - uw) / 2;
                graphics.fill(ux, uy, ux + uw, uy + 1,
                    NovaUiAnim.withAlpha(0x00FFFFFF, appear * hoverAnim * 0.35f));
            }
            // The shadow is drawn at 25 % alpha, 1 px down and right, before the main text.
            graphics.text(font, msg, x + (w - tw) / 2 + 1, textY + 1,
                NovaUiAnim.withAlpha(0x00000000, appear * 0.25f), false);
            graphics.text(font, msg, x + (w - tw) / 2, textY,
                NovaUiAnim.withAlpha(color, appear), false);
            return;
        }

        if (variant == Variant.PRIMARY) {
            int idleBg     = 0xCC2A2448;
            int hoverBg    = 0xF06C5CE7;
            int idleBorder = 0x55A29BFE;
            int hoverBorder= 0xCCC4B5FD;
            int bg = NovaUiAnim.lerpColor(idleBg, hoverBg, hoverAnim);
            int border = NovaUiAnim.lerpColor(idleBorder, hoverBorder, hoverAnim);
            // Multiplies the colour's own alpha by the entrance progress instead of replacing it.
            // For example, 0xCC (0.8) at appear 0.5 becomes 0.4, so translucent fills stay
            // translucent when fully shown.
            bg = NovaUiAnim.withAlpha(bg, appear * ((bg >>> 24) / 255f));
            border = NovaUiAnim.withAlpha(border, appear * ((border >>> 24) / 255f));
            // PRIMARY uses the largest corner radius, 14.
            NovaUiTheme.fillRoundedBorder(graphics, x, y, w, h, 14, bg, border);

            int tw = font.width(msg);
            int tc = NovaUiAnim.lerpColor(0xFFE8E0FF, 0xFFFFFFFF, hoverAnim);
            graphics.text(font, msg, x + (w - tw) / 2, textY,
                NovaUiAnim.withAlpha(tc, appear), false);
            return;
        }

        if (variant == Variant.QUIT) {
            int idleBg     = 0xAA2A1A28;
            int hoverBg    = 0xE04A2A48;
            int idleBorder = 0x55E17055;
            int hoverBorder= 0xCCE17055;
            int bg = NovaUiAnim.lerpColor(idleBg, hoverBg, hoverAnim);
            int border = NovaUiAnim.lerpColor(idleBorder, hoverBorder, hoverAnim);
            bg = NovaUiAnim.withAlpha(bg, appear * ((bg >>> 24) / 255f));
            border = NovaUiAnim.withAlpha(border, appear * ((border >>> 24) / 255f));
            // The QUIT text colour stays fixed; only the background and border react to hover.
            NovaUiTheme.fillRoundedBorder(graphics, x, y, w, h, 12, bg, border);
            int tw = font.width(msg);
            graphics.text(font, msg, x + (w - tw) / 2, textY,
                NovaUiAnim.withAlpha(0xFFFF8A75, appear), false);
            return;
        }

        // DEFAULT, ACCENT, TOOLBAR, TOOLBAR_INSET (vidrio)
        boolean toolbarFamily = variant == Variant.TOOLBAR || variant == Variant.TOOLBAR_INSET;
        int radius = toolbarFamily ? 10 : 12;
        int textColor = NovaUiTheme.TEXT;

        int idleBg, hoverBg, idleBorder, hoverBorder;
        // Every case assigns all four colours, so they are definitely assigned afterwards. By this
        // point only DEFAULT, ACCENT, TOOLBAR and TOOLBAR_INSET can reach here, and DEFAULT falls
        // to the default case.
        switch (variant) {
            case ACCENT -> {
                idleBg = NovaUiTheme.GLASS;
                hoverBg = 0xE06C5CE7;
                idleBorder = NovaUiTheme.GLASS_BORDER;
                hoverBorder = 0xAAA29BFE;
                radius = 12;
            }
            case TOOLBAR -> {
                idleBg = 0xBB16161F;
                hoverBg = NovaUiTheme.GLASS_HOVER;
                idleBorder = NovaUiTheme.GLASS_BORDER;
                hoverBorder = 0x66A29BFE;
            }
            case TOOLBAR_INSET -> {
                // Fondo casi transparente y borde invisible en reposo.
                idleBg = 0x0012121A;
                hoverBg = 0x553A3A58;
                idleBorder = 0x00FFFFFF;
                hoverBorder = 0x44A29BFE;
                radius = 10;
            }
            default -> {
                idleBg = NovaUiTheme.GLASS;
                hoverBg = NovaUiTheme.GLASS_HOVER;
                idleBorder = NovaUiTheme.GLASS_BORDER;
                hoverBorder = 0x66A29BFE;
            }
        }

        int bg = NovaUiAnim.lerpColor(idleBg, hoverBg, hoverAnim);
        int border = NovaUiAnim.lerpColor(idleBorder, hoverBorder, hoverAnim);
        // Same alpha scaling as the other filled variants: the blended colour's alpha times
        // appear.
        bg = NovaUiAnim.withAlpha(bg, appear * ((bg >>> 24) / 255f));
        border = NovaUiAnim.withAlpha(border, appear * ((border >>> 24) / 255f));

        // TOOLBAR_INSET en reposo no dibuja fondo; solo el texto.
        boolean skipFill = variant == Variant.TOOLBAR_INSET
            && hoverAnim < 0.02f && appear > 0.95f;
        if (!skipFill) {
            NovaUiTheme.fillRoundedBorder(graphics, x, y, w, h, radius, bg, border);
        }

        // Glass variants keep the theme text colour without a hover blend; only the box reacts to
        // hover.
        int tw = font.width(msg);
        graphics.text(font, msg, x + (w - tw) / 2, textY,
            NovaUiAnim.withAlpha(textColor, appear), false);
    }
}
