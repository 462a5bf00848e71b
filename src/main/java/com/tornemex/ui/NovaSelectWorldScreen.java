/*
 * Shows a singleplayer world list that is always empty, with a prompt to create a world, over an
 * animated space backdrop, a title that slides in, and a glass footer. One FooterBar widget covers
 * the whole screen; it paints every button itself and does its own hit testing. Drawing, clicking
 * and hover checks each recompute the same layout from the host's current width and height, so all
 * three must change together. Ticks advance the title animation, the watermark age and the
 * background. Leaving always ends on a NovaTitleScreen.
 */
package com.tornemex.ui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public class NovaSelectWorldScreen extends Screen {

    private final Screen parent;
    private final NovaSpaceBackground background = new NovaSpaceBackground();
    private float age;
    private float titleAppear;

    public NovaSelectWorldScreen(Screen parent) {
        super(Component.literal("Play Singleplayer"));
        // A null parent becomes a new NovaTitleScreen, so onClose never sees null.
        this.parent = parent != null ? parent : new NovaTitleScreen();
    }

    void openCreateWorld() {
        if (this.minecraft == null) return;
        // The callback given to openFresh opens a new NovaTitleScreen, not this screen or its
        // parent.
        CreateWorldScreen.openFresh(this.minecraft, () -> {
            if (this.minecraft != null) {
                this.minecraft.setScreen(new NovaTitleScreen());
            }
        });
    }

    @Override
    protected void init() {
        // Clearing first stops a repeated init from stacking FooterBars. Resetting the counters
        // makes the title slide in again.
        clearWidgets();
        age = 0f;
        titleAppear = 0f;
        addRenderableWidget(new FooterBar(this));
    }

    @Override
    protected void repositionElements() {
        // Rebuilds the bar so its size matches the new dimensions, but keeps age and titleAppear,
        // so a resize does not replay the title animation.
        clearWidgets();
        addRenderableWidget(new FooterBar(this));
    }

    @Override
    public void onClose() {
        if (this.minecraft != null) {
            // The parent is reused only when it is a NovaTitleScreen; any other parent is dropped
            // for a fresh one.
            this.minecraft.setScreen(parent instanceof NovaTitleScreen ? parent : new NovaTitleScreen());
        }
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (event.key() == GLFW.GLFW_KEY_ESCAPE) {
            // When the helper returns true, Escape is swallowed and the screen stays open.
            if (NovaScreenHelper.consumeTitleEscSpam()) return true;
            onClose();
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public void tick() {
        super.tick();
        age += 0.05f;
        // titleAppear moves toward 1; extractRenderState eases it before using it for offset and
        // alpha.
        titleAppear = NovaUiAnim.smooth(titleAppear, 1f, 0.08f, 0.05f);
        background.tick(1f);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        background.render(graphics, this.width, this.height);

        // listTop and listBottom only place two 14-pixel shadow fades; nothing is drawn between
        // them except the empty-state text.
        int listTop = 52;
        int listBottom = this.height - 76;
        graphics.fillGradient(0, listTop, this.width, listTop + 14, 0x88000000, 0x00000000);
        graphics.fillGradient(0, listBottom - 14, this.width, listBottom, 0x00000000, 0x88000000);

        // The panel spans height-74 to height-6, behind the footer rows at h-58 and h-30, which
        // end at h-36 and h-8.
        NovaUiTheme.fillSoftGlass(graphics, 14, this.height - 74, this.width - 28, 68, 14, 0.95f);

        float appear = NovaUiAnim.easeOutQuint(titleAppear);
        int cx = this.width / 2;
        String title = "Play Singleplayer";
        // With appear 0 the title sits at y 22, fully transparent; at appear 1 it reaches y 12,
        // fully opaque.
        int titleY = 12 + (int) ((1f - appear) * 10f);
        NovaUiTheme.drawCenteredTitle(graphics, this.font, title, cx, titleY, NovaUiAnim.withAlpha(0xFFFFFF, appear));

        NovaUiTheme.drawCentered(graphics, this.font, NovaFonts.title("No worlds yet"), cx, this.height / 2 - 40, 0xFFFFFFFF);
        NovaUiTheme.drawCentered(graphics, this.font, NovaFonts.text("Create a world to start playing"), cx, this.height / 2 - 22, 0xFFBBBBBB);

        NovaBrand.drawCornerWatermark(graphics, this.font, width, height, age);
        // Renderables draw after the backdrop and panel, so FooterBar's buttons end up on top.
        super.extractRenderState(graphics, mouseX, mouseY, delta);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // Empty: the custom space background is drawn in extractRenderState.
    }

    /** Full-screen invisible widget that paints the action buttons and handles their clicks/hovers manually. */
    private static final class FooterBar extends AbstractWidget {
        /**
         * Read on every call for the current width and height.
         */
        private final NovaSelectWorldScreen host;

        FooterBar(NovaSelectWorldScreen host) {
            // Math.max keeps the extent at least 1 pixel even when the host reports a zero size.
            super(0, 0, Math.max(1, host.width), Math.max(1, host.height), Component.literal("actions"));
            this.host = host;
            this.active = true;
            this.visible = true;
        }

        @Override
        protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
            // Keep extent + position in sync with the host.
            setSize(Math.max(1, host.width), Math.max(1, host.height));
            setPosition(0, 0);

            int w = host.width;
            int h = host.height;
            int row1Y = h - 58;
            int row2Y = h - 30;
            int gap = 8;
            int topW = 140, botW = 100, btnH = 22;
            int topTotal = topW * 2 + gap;
            int botTotal = botW * 2 + gap;
            // Centres the two 140-pixel buttons and the 8-pixel gap. For w 854, topX = 427 - 144 =
            // 283; for w 320, 160 - 144 = 16. The clamp at 16 keeps narrower screens from pushing
            // the left button off-screen.
            int topX = Math.max(16, w / 2 - topTotal / 2);
            int botX = Math.max(16, w / 2 - botTotal / 2);

            int cw = 220, ch = 28;
            // The central button is not clamped; for w 854, cx = 427 - 110 = 317.
            int cx = w / 2 - cw / 2;
            int cy = h / 2 + 4;

            // Two "Create New World" buttons are drawn: a large one under the empty-state text and
            // one in the footer. Both open world creation.
            paint(g, cx, cy, cw, ch, "Create New World", mouseX, mouseY);
            paint(g, topX, row1Y, topW, btnH, "Create New World", mouseX, mouseY);
            paint(g, topX + topW + gap, row1Y, topW, btnH, "Back", mouseX, mouseY);

            // Play and Edit are shown disabled.
            paintDisabled(g, botX, row2Y, botW, btnH, "Play");
            paintDisabled(g, botX + botW + gap, row2Y, botW, btnH, "Edit");
        }

        private void paint(GuiGraphicsExtractor g, int x, int y, int bw, int bh, String label, int mx, int my) {
            // Half-open ranges, the same test as in(), so hover and click agree on edge pixels.
            boolean hover = mx >= x && mx < x + bw && my >= y && my < y + bh;
            int bg = hover ? NovaUiTheme.GLASS_HOVER : NovaUiTheme.GLASS;
            int border = hover ? 0x88A29BFE : NovaUiTheme.GLASS_BORDER;
            NovaUiTheme.fillRoundedBorder(g, x, y, bw, bh, 12, bg, border);
            Font font = Minecraft.getInstance().font;
            Component text = NovaFonts.text(label);
            int lw = font.width(text);
            // (bh - 8) / 2 centres an 8-pixel line; with bh 22 the text starts 7 pixels down.
            g.text(font, text, x + (bw - lw) / 2, y + (bh - 8) / 2, 0xFFFFFFFF, false);
        }

        private void paintDisabled(GuiGraphicsExtractor g, int x, int y, int bw, int bh, String label) {
            // Disabled buttons have no region in mouseClicked or isMouseOver, so clicks on them
            // fall through.
            NovaUiTheme.fillRoundedBorder(g, x, y, bw, bh, 12, 0x99161620, NovaUiTheme.GLASS_BORDER);
            Font font = Minecraft.getInstance().font;
            Component text = NovaFonts.text(label);
            int lw = font.width(text);
            g.text(font, text, x + (bw - lw) / 2, y + (bh - 8) / 2, 0xFF666666, false);
        }

        @Override
        public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
            // Non-left buttons return false, leaving the event unhandled.
            if (event.button() != GLFW.GLFW_MOUSE_BUTTON_LEFT) return false;
            double mx = event.x();
            double my = event.y();
            int w = host.width;
            int h = host.height;
            // Copies the layout from extractWidgetRenderState and isMouseOver; a change here must
            // be made there too.
            int row1Y = h - 58;
            int gap = 8;
            int topW = 140, btnH = 22;
            int topTotal = topW * 2 + gap;
            int topX = Math.max(16, w / 2 - topTotal / 2);

            int cw = 220, ch = 28;
            int cx = w / 2 - cw / 2;
            int cy = h / 2 + 4;

            // Either create button opens world creation.
            if (in(mx, my, cx, cy, cw, ch) || in(mx, my, topX, row1Y, topW, btnH)) {
                host.openCreateWorld();
                return true;
            }
            if (in(mx, my, topX + topW + gap, row1Y, topW, btnH)) {
                host.onClose();
                return true;
            }
            return false;
        }

        private static boolean in(double mx, double my, int x, int y, int bw, int bh) {
            return mx >= x && mx < x + bw && my >= y && my < y + bh;
        }

        @Override
        public boolean isMouseOver(double mouseX, double mouseY) {
            // The widget covers the whole screen but reports hover only over the three clickable
            // buttons.
            int w = host.width, h = host.height;
            int row1Y = h - 58, gap = 8, topW = 140, btnH = 22;
            int topTotal = topW * 2 + gap, topX = Math.max(16, w / 2 - topTotal / 2);
            int cw = 220, ch = 28, cx = w / 2 - cw / 2, cy = h / 2 + 4;
            return in(mouseX, mouseY, cx, cy, cw, ch)
                || in(mouseX, mouseY, topX, row1Y, topW, btnH)
                || in(mouseX, mouseY, topX + topW + gap, row1Y, topW, btnH);
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            // No narration.
        }
    }
}
