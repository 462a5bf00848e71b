/*
 * Lets the player pick the title-screen background from a grid of cards. The first card is always
 * the built-in stars, followed by one card per library entry from NovaTitleBackground, and footer
 * buttons import, apply, delete or reset. rebuild lays out a centred panel and recreates every
 * widget and card, while the per-id thumbnail cache in thumbs survives rebuilds. Scrolling is
 * two-stage: mouseScrolled moves targetScroll, tick eases scroll toward it, and applyScroll places
 * each card from its list index minus scroll. The screen paints the cards itself, clipped to the
 * content band, and the superclass pass draws only the buttons; clicking a card sets selectedId,
 * where null means the stars.
 */
package com.tornemex.ui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/** Background picker grid — Nova glass cards with image thumbnails. */
public class NovaTitleBgScreen extends Screen {
    private static final int PANEL_PAD = 16;
    private static final int FOOTER_H = 52;
    private static final int HEADER_H = 52;

    /**
     * Card size plus GAP sets the column count: a 720-wide panel gives (720 - 32) / 160 = 4
     * columns.
     */
    private static final int CARD_W = 148;
    private static final int CARD_H = 110;
    private static final int GAP = 12;

    /**
     * Never null: the constructor falls back to a new NovaTitleScreen.
     */
    private final Screen parent;
    private float age;
    /**
     * Both values are pixel offsets kept within [0, maxScroll()]; scroll is the one drawn and
     * trails targetScroll.
     */
    private float scroll;
    private float targetScroll;

    private int panelX, panelY, panelW, panelH;
    private int contentTop, contentBottom;
    /**
     * Library id of the highlighted card; null selects the default stars card.
     */
    private String selectedId;

    private final List<Card> cards = new ArrayList<>();
    /**
     * Keyed by entry id and not cleared by rebuild, so each thumbnail is loaded once for this
     * screen's lifetime.
     */
    private final Map<String, Identifier> thumbs = new HashMap<>();

    public NovaTitleBgScreen(Screen parent) {
        super(Component.literal("Backgrounds"));
        this.parent = parent != null ? parent : new NovaTitleScreen();
    }

    @Override
    protected void init() {
        age = 0f;
        // rebuild reads the library index, which sets the active id.
        rebuild();
        // With no custom background active, the default card starts selected.
        selectedId = NovaTitleBackground.hasCustom() ? NovaTitleBackground.getActiveLibraryId() : null;
    }

    @Override
    protected void repositionElements() {
        rebuild();
        clampScroll();
        applyScroll();
    }

    /**
     * Re-entrant calls to rebuild return at once; the finally block resets the flag even if layout
     * throws.
     */
    private boolean rebuilding;

    private void rebuild() {
        if (rebuilding) return;
        rebuilding = true;
        try {
            clearWidgets();
            cards.clear();
            // A zero panel size makes mouseScrolled and extractRenderState skip the panel, and the
            // card list stays empty.
            if (!NovaScreenHelper.canLayout(this)) {
                panelW = 0;
                panelH = 0;
                return;
            }

            // Size is clamped to 360..720 by 280..480; for example, an 854x480 window gives
            // min(720, 814) = 720 by min(480, 444) = 444.
            panelW = Math.min(720, Math.max(360, width - 40));
            panelH = Math.min(480, Math.max(280, height - 36));
            panelX = (width - panelW) / 2;
            panelY = (height - panelH) / 2;

            contentTop = panelY + HEADER_H;
            contentBottom = panelY + panelH - FOOTER_H;

            addRenderableWidget(NovaMenuButton.toolbar(
                    panelX + panelW - 36, panelY + 12, 24, 24, "", "X",
                    b -> goBack()).withAppearDelay(0.02f));

            // Footer buttons run left to right, each starting 8px after the previous button's
            // width.
            int fy = panelY + panelH - FOOTER_H + 12;
            int fx = panelX + 16;
            addRenderableWidget(NovaMenuButton.accent(fx, fy, 110, 28, "", "Import",
                    b -> NovaTitleBackground.openPickerAndImport(this::onImportDone)).withAppearDelay(0.04f));
            fx += 118;
            addRenderableWidget(NovaMenuButton.menu(fx, fy, 100, 28, "", "Use",
                    b -> applySelected()).withAppearDelay(0.05f));
            fx += 108;
            addRenderableWidget(NovaMenuButton.menu(fx, fy, 100, 28, "", "Delete",
                    b -> deleteSelected()).withAppearDelay(0.06f));
            fx += 108;
            addRenderableWidget(NovaMenuButton.menu(fx, fy, 110, 28, "", "Default",
                    b -> {
                        // Resets and rebuilds in place, staying on this screen, unlike Use, which
                        // leaves.
                        NovaTitleBackground.resetToDefault();
                        selectedId = null;
                        rebuild();
                    }).withAppearDelay(0.07f));

            // At least one column, even when the panel is narrower than a card.
            int cols = Math.max(1, (panelW - PANEL_PAD * 2) / (CARD_W + GAP));
            int x0 = panelX + PANEL_PAD;
            int y0 = contentTop + 8;
            int col = 0;
            int row = 0;

            // Default stars card — always first
            Card def = new Card(x0, y0, CARD_W, CARD_H, null, "Default stars", true);
            cards.add(def);
            addRenderableWidget(def);
            // The default card takes row 0, column 0, so library entries start at column 1.
            col = 1;

            for (NovaTitleBackground.BgEntry e : NovaTitleBackground.listLibrary()) {
                if (col >= cols) {
                    col = 0;
                    row++;
                }
                // These are unscrolled positions; applyScroll at the end moves every card by the
                // current scroll.
                int cx = x0 + col * (CARD_W + GAP);
                int cy = y0 + row * (CARD_H + GAP);
                // computeIfAbsent stores nothing when loadThumb returns null, so a failed load is
                // tried again on the next rebuild.
                thumbs.computeIfAbsent(e.id(), id -> NovaTitleBackground.loadThumb(id, 256));
                Card c = new Card(cx, cy, CARD_W, CARD_H, e.id(), e.name(), false);
                cards.add(c);
                addRenderableWidget(c);
                col++;
            }

            // The card count may have changed, for example after a delete, so the scroll is
            // clamped to the new maximum before cards are placed.
            clampScroll();
            applyScroll();
        } finally {
            rebuilding = false;
        }
    }

    /**
     * Passed as the import callback; it selects whatever entry is now active and refreshes the
     * grid.
     */
    private void onImportDone() {
        selectedId = NovaTitleBackground.getActiveLibraryId();
        rebuild();
    }

    /**
     * A null selection means the default card, so it resets instead of applying a library entry.
     */
    private void applySelected() {
        if (selectedId == null) {
            NovaTitleBackground.resetToDefault();
        } else {
            NovaTitleBackground.applyLibraryEntry(selectedId);
        }
        goBack();
    }

    private void deleteSelected() {
        // Nothing to delete when the default card is selected; afterwards the selection falls back
        // to the active entry, or to default.
        if (selectedId == null) return;
        NovaTitleBackground.deleteLibraryEntry(selectedId);
        selectedId = NovaTitleBackground.hasCustom() ? NovaTitleBackground.getActiveLibraryId() : null;
        rebuild();
    }

    private void goBack() {
        if (minecraft != null) {
            // Returns to the parent only if it is a NovaTitleScreen; otherwise a fresh title
            // screen is opened.
            minecraft.setScreen(parent instanceof NovaTitleScreen ? parent : new NovaTitleScreen());
        }
    }

    /**
     * Rows are ceil(cards / cols), each 122px tall, plus 8px of top padding. For 9 cards in 4
     * columns, that is 3 rows, 3*122 + 8 = 374; with a 340px view, the maximum is 34.
     */
    private float maxScroll() {
        if (cards.isEmpty()) return 0f;
        int cols = Math.max(1, (panelW - PANEL_PAD * 2) / (CARD_W + GAP));
        int rows = (int) Math.ceil((float) cards.size() / cols);
        int contentH = rows * (CARD_H + GAP) + 8;
        int viewH = contentBottom - contentTop;
        return Math.max(0f, contentH - viewH);
    }

    private void clampScroll() {
        float max = maxScroll();
        targetScroll = Mth.clamp(targetScroll, 0f, max);
        scroll = Mth.clamp(scroll, 0f, max);
    }

    /**
     * Recomputes each position from the list index with the same grid as rebuild, offset by scroll
     * and truncated to int.
     */
    private void applyScroll() {
        int cols = Math.max(1, (panelW - PANEL_PAD * 2) / (CARD_W + GAP));
        int x0 = panelX + PANEL_PAD;
        int y0 = contentTop + 8;
        for (int i = 0; i < cards.size(); i++) {
            int col = i % cols;
            int row = i / cols;
            Card c = cards.get(i);
            c.setPosition(x0 + col * (CARD_W + GAP), (int) (y0 + row * (CARD_H + GAP) - scroll));
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Consumes the wheel only while the pointer is over the panel's content band.
        if (panelW > 0 && mouseX >= panelX && mouseX <= panelX + panelW
                && mouseY >= contentTop && mouseY <= contentBottom) {
            // A positive scrollY (wheel up) lowers the offset by 28px per notch; clamping right
            // away keeps the target in range.
            targetScroll -= (float) scrollY * 28f;
            clampScroll();
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public void tick() {
        super.tick();
        age += 0.05f;
        // Easing runs per tick, so card positions also change per tick rather than per frame.
        scroll = NovaUiAnim.smooth(scroll, targetScroll, 0.12f, 0.05f);
        applyScroll();
    }

    @Override
    public void onClose() {
        // Closing, for example with Escape, behaves like the X button.
        goBack();
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // Background is drawn in extractRenderState.
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        NovaTitleBackground.render(graphics, width, height);
        graphics.fill(0, 0, width, height, NovaUiTheme.WINDOW_TINT);

        if (panelW > 0) {
            NovaUiTheme.fillSoftGlass(graphics, panelX, panelY, panelW, panelH, 18, 0.98f);
            // Opaque header and footer bands over the glass frame the scrolling area.
            graphics.fill(panelX + 2, panelY + 2, panelX + panelW - 2, contentTop, 0xE012121A);
            graphics.fill(panelX + 2, contentBottom, panelX + panelW - 2, panelY + panelH - 2, 0xE012121A);
            graphics.text(font, NovaFonts.title("BACKGROUNDS"), panelX + 18, panelY + 18, NovaUiTheme.TEXT, false);
            String hint = "Import images, save history, switch anytime";
            graphics.text(font, NovaFonts.text(hint), panelX + 18, panelY + 34, NovaUiTheme.TEXT_DIM, false);

            boolean scissor = false;
            // If enabling the scissor throws, cards are drawn unclipped, and disable is attempted
            // only when enable succeeded.
            try {
                graphics.enableScissor(panelX + 8, contentTop, panelX + panelW - 8, contentBottom);
                scissor = true;
            } catch (Throwable ignored) {
            }
            for (Card c : cards) {
                // Cards entirely above or below the content band are skipped.
                if (c.getY() + c.getHeight() > contentTop && c.getY() < contentBottom) {
                    c.renderCard(graphics, mouseX, mouseY);
                }
            }
            if (scissor) {
                try {
                    graphics.disableScissor();
                } catch (Throwable ignored) {
                }
            }

            float max = maxScroll();
            // The scrollbar appears only when there is more than 1px to scroll.
            if (max > 1f) {
                int trackX = panelX + panelW - 10;
                int trackY = contentTop + 4;
                int trackH = contentBottom - contentTop - 8;
                NovaUiTheme.fillRounded(graphics, trackX, trackY, 3, trackH, 2, 0x33FFFFFF);
                float view = contentBottom - contentTop;
                // Thumb length is the visible fraction of the track, at least 18px; with trackH
                // 332, view 340 and max 34, it is (int)(332 * 340/374) = 301, travelling 31px as
                // scroll goes from 0 to 34.
                int thumbH = Math.max(18, (int) (trackH * (view / (max + view))));
                int thumbY = trackY + (int) ((trackH - thumbH) * (scroll / max));
                NovaUiTheme.fillRounded(graphics, trackX, thumbY, 3, thumbH, 2, 0x88A29BFE);
            }
        }

        // Cards are hidden while the superclass draws widgets so only the buttons render there,
        // then made visible again so they still take clicks inside the grid's view.
        for (Card c : cards) c.visible = false;
        super.extractRenderState(graphics, mouseX, mouseY, delta);
        for (Card c : cards) c.visible = true;
    }

    /**
     * A widget used only for hit testing and clicks; renderCard does all painting, and id is null
     * for the default card.
     */
    private final class Card extends AbstractWidget {
        private final String id;
        private final String label;
        private final boolean isDefault;

        Card(int x, int y, int w, int h, String id, String label, boolean isDefault) {
            super(x, y, w, h, Component.literal(label));
            this.id = id;
            this.label = label == null ? "" : label;
            this.isDefault = isDefault;
        }

        @Override
        public void onClick(MouseButtonEvent event, boolean doubleClick) {
            // Any click selects this card, and double clicks are treated the same.
            selectedId = id;
        }

        /** Only the part of the card inside the grid's view, where it is drawn, takes the mouse. */
        @Override
        public boolean isMouseOver(double mouseX, double mouseY) {
            return mouseY >= contentTop && mouseY < contentBottom && super.isMouseOver(mouseX, mouseY);
        }

        void renderCard(GuiGraphicsExtractor g, int mouseX, int mouseY) {
            // Hover is read from the mouse here, as the cards are hidden in the default pass that
            // sets the widget's hover state.
            boolean hover = isMouseOver(mouseX, mouseY);
            // The default card is selected when both ids are null; library cards match by id
            // equality.
            boolean sel = id == null && selectedId == null || id != null && id.equals(selectedId);
            int bg = hover || sel ? 0xE0222234 : 0xC0181824;
            int border = sel ? NovaUiTheme.ACCENT : hover ? 0x66FFFFFF : NovaUiTheme.GLASS_BORDER;
            NovaUiTheme.fillRoundedBorder(g, getX(), getY(), getWidth(), getHeight(), 12, bg, border);

            int thumbX = getX() + 8;
            int thumbY = getY() + 8;
            int thumbW = getWidth() - 16;
            // Leaves 36px below the thumbnail for the label; a 148x110 card gets a 132x74
            // thumbnail area.
            int thumbH = getHeight() - 36;
            NovaUiTheme.fillRounded(g, thumbX, thumbY, thumbW, thumbH, 8, 0xFF0A0A14);

            if (isDefault) {
                g.fill(thumbX + 2, thumbY + 2, thumbX + thumbW - 2, thumbY + thumbH - 2, 0xFF080818);
                // Twelve fixed star pixels: x is thumbX + 8 + (20*i mod 116) for a 132-wide
                // thumbnail, so i = 6 lands at offset 8 + 4; y is thumbY + 6 + ((11*i + 5) mod
                // 62).
                for (int i = 0; i < 12; i++) {
                    int sx = thumbX + 8 + (i * 17 + i * 3) % Math.max(1, thumbW - 16);
                    int sy = thumbY + 6 + (i * 11 + 5) % Math.max(1, thumbH - 12);
                    g.fill(sx, sy, sx + 1, sy + 1, 0xAAFFFFFF);
                }
                Font font = Minecraft.getInstance().font;
                String t = "STARS";
                int tw = font.width(t);
                g.text(font, NovaFonts.text(t), thumbX + (thumbW - tw) / 2, thumbY + thumbH / 2 - 4, NovaUiTheme.TEXT_DIM, false);
            } else {
                // tex is null when no thumbnail has been cached for this id.
                Identifier tex = thumbs.get(id);
                NovaTitleBackground.blitThumb(g, tex, thumbX + 2, thumbY + 2, thumbW - 4, thumbH - 4);
            }

            Font font = Minecraft.getInstance().font;
            String name = label;
            if (font.width(name) > getWidth() - 16) {
                // Drops one character at a time until the text plus the ellipsis fits the card
                // width minus 16, keeping at least 3 characters.
                while (name.length() > 3 && font.width(name + "…") > getWidth() - 16) {
                    name = name.substring(0, name.length() - 1);
                }
                name = name + "…";
            }
            g.text(font, NovaFonts.text(name), getX() + 8, getY() + getHeight() - 18, sel ? NovaUiTheme.TEXT : NovaUiTheme.TEXT_DIM, false);

            if (sel) {
                // Accent dot in the top-right corner marks the selected card.
                NovaUiTheme.fillRounded(g, getX() + getWidth() - 18, getY() + 10, 8, 8, 4, NovaUiTheme.ACCENT);
            }
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {
            // Narration reads the label given to the constructor as the widget message.
            defaultButtonNarrationText(narrationElementOutput);
        }

        @Override
        protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
            // Card paint is done in the screen's extractRenderState.
        }
    }
}
