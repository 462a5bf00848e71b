/*
 * Shows a static notice that cosmetics are equipped outside the game, with a single back button.
 * The button and onClose (for example Escape) both leave the screen. A title-screen parent is
 * replaced by a new NovaTitleScreen, while any other parent is shown again as is. The glass
 * background is painted inside extractRenderState before the widgets, which is why
 * extractBackground is empty.
 */
package com.tornemex.ui;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Title-screen hint — cosmetics live in the external launcher, not in-client. */
public class NovaCosmeticsHintScreen extends Screen {
    /**
     * Screen to return to. It is reused unless it is a NovaTitleScreen.
     */
    private final Screen parent;

    public NovaCosmeticsHintScreen(Screen parent) {
        super(Component.literal("Cosmetics"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        int cx = width / 2;
        int btnW = 160;
        // A 160-wide button, centred horizontally and 40 pixels below the middle of the screen.
        addRenderableWidget(NovaMenuButton.accent(cx - btnW / 2, height / 2 + 40, btnW, 28, "", "BACK", b -> {
            if (minecraft != null) {
                minecraft.setScreen(parent instanceof NovaTitleScreen ? new NovaTitleScreen() : parent);
            }
        }));
    }

    @Override
    public void onClose() {
        if (minecraft != null) {
            minecraft.setScreen(parent instanceof NovaTitleScreen ? new NovaTitleScreen() : parent);
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        NovaUiTheme.fillWindowGlass(graphics, width, height);
        int cx = width / 2;
        int y = height / 2 - 36;
        // Alpha swings between 0.7 and 1.0, with a period of 2π·400 ms, about 2.5 seconds.
        float pulse = 0.85f + 0.15f * (float) Math.sin(System.currentTimeMillis() / 400.0);
        NovaUiTheme.drawCentered(graphics, font, Component.literal("COSMETICS"), cx, y,
                NovaUiAnim.withAlpha(0xFFFFFF, pulse));
        NovaUiTheme.drawCentered(graphics, font, Component.literal("Equip capes & cosmetics in the Nova launcher"), cx,
                y + 18, NovaUiTheme.TEXT_DIM);
        NovaUiTheme.drawCentered(graphics, font, Component.literal("Skins · Capes tab — then relaunch the game"), cx,
                y + 32, NovaUiTheme.TEXT_DIM);
        // Time in seconds, wrapping every 100 seconds.
        NovaBrand.drawCornerWatermark(graphics, font, width, height, System.currentTimeMillis() % 100000L / 1000f);
        // Called last, so the button draws on top of the glass and the text.
        super.extractRenderState(graphics, mouseX, mouseY, delta);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // The background is drawn in extractRenderState instead.
    }
}
