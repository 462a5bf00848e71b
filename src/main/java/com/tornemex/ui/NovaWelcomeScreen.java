/*
 * A first-run welcome screen: an animated space background, a bordered panel with a pulsing violet
 * glow, a greeting with the signed-in user's name, a feature list and two buttons. "Let's Go!" and
 * ESC both call WelcomeState.markWelcomeShown before closing, which makes shouldShowWelcome false
 * afterward. "View Features" opens NovaModsScreen with this screen as its parent. tick advances
 * the background and a counter that drives the pulse.
 */
package com.tornemex.ui;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class NovaWelcomeScreen extends Screen {
    private final NovaSpaceBackground background = new NovaSpaceBackground();
    private int tickCount = 0;

    public NovaWelcomeScreen() {
        super(Component.literal("Welcome to Nova Client"));
    }

    @Override
    protected void init() {
        int cx = width / 2;
        // The second button sits 34 px lower: its 28 px height plus a 6 px gap.
        int btnY = height / 2 + 72;

        addRenderableWidget(NovaMenuButton.menu(cx - 90, btnY, 180, 28, "", "Let's Go!", btn -> {
            WelcomeState.markWelcomeShown();
            onClose();
        }).withAppearDelay(0.05f));

        addRenderableWidget(NovaMenuButton.menu(cx - 90, btnY + 34, 180, 28, "", "View Features", btn -> {
            if (minecraft != null) {
                minecraft.setScreen(new NovaModsScreen(this));
            }
        }).withAppearDelay(0.12f));
    }

    @Override
    public void tick() {
        background.tick(1.0f);
        tickCount++;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // The background is drawn here rather than in the empty extractBackground, so the panel
        // and text paint over it. The super call at the end draws the widgets last, on top.
        background.render(graphics, width, height);

        int cx = width / 2;
        int cy = height / 3;

        int panelW = 360;
        int panelH = 168;
        int px = cx - panelW / 2;
        int py = cy - 56;
        NovaUiTheme.fillRoundedBorder(graphics, px, py, panelW, panelH, 14, NovaUiTheme.PANEL, NovaUiTheme.GLASS_BORDER);
        NovaUiTheme.fillRounded(graphics, px + 2, py + 2, panelW - 4, 2, 1, 0x22FFFFFF);

        // The sine is mapped from -1..1 to 0..1, with a period of about 2π/0.05 ≈ 126 ticks. The
        // glow alpha then ranges from 28 to 64; for example, pulse 0.5 gives 46.
        float pulse = (float) (Math.sin(tickCount * 0.05) * 0.5 + 0.5);
        int glow = (int) (28 + pulse * 36);
        // The glow alpha is shifted into the top byte and combined with the RGB part of the solid
        // brand violet.
        NovaUiTheme.fillCircle(graphics, cx, cy - 8, 42, (glow << 24) | 0x6C5CE7);

        drawCentered(graphics, Component.literal("NOVA CLIENT"), cx, cy - 50, NovaUiTheme.ACCENT);
        drawCentered(graphics, Component.literal("Welcome to the void"), cx, cy - 10, 0xFFE8EAF6);

        // "Player" is used when no client or user is available.
        String username = minecraft != null && minecraft.getUser() != null
                ? minecraft.getUser().getName()
                : "Player";
        drawCentered(graphics, Component.literal("Hey, " + username + "!"), cx, cy + 10, NovaUiTheme.ACCENT_2);

        String[] features = {
                "Custom pause menu & welcome screen",
                "Hitboxes, waypoints & minimap ready",
                "Cosmetics: capes, wings & trails",
                "Press ESC for Nova pause menu"
        };

        for (int i = 0; i < features.length; i++) {
            // Feature rows are spaced 14 px apart, starting 36 px below cy.
            drawCentered(graphics, Component.literal("• " + features[i]), cx, cy + 36 + i * 14, 0xFF8892B0);
        }

        super.extractRenderState(graphics, mouseX, mouseY, delta);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // Space background is drawn in extractRenderState.
    }

    @Override
    public boolean shouldCloseOnEsc() {
        // Checking whether ESC may close also records the flag, so dismissing with ESC counts as
        // seen.
        WelcomeState.markWelcomeShown();
        return true;
    }

    private void drawCentered(GuiGraphicsExtractor graphics, Component text, int cx, int y, int color) {
        int tw = font.width(text);
        // Unlike NovaUiTheme.drawCentered, this uses the raw text and the built-in drop shadow
        // (last argument true).
        graphics.text(font, text, cx - tw / 2, y, color, true);
    }
}
