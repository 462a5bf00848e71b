/*
 * Shows the in-game pause menu as a centred frosted card with a stack of six buttons that appear
 * one after another. rebuildLayout runs on init and on every resize, rebuilding the buttons and
 * storing the card's rectangle in fields that the render step reads. tick advances the card's
 * entrance animation. Escape and onClose both return straight to the game, and any exception while
 * drawing falls back to a flat fill.
 */
package com.tornemex.ui;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * Nova pause menu — Escape in-game. Vanilla-style scrim with glass panel and premium buttons.
 */
public class NovaPauseScreen extends Screen {
    private float age;
    private float panelAppear;
    /**
     * Card bounds from the last layout; all four are 0 when the window is too small, which tells
     * the render step to skip the card.
     */
    private int panelX, panelY, panelW, panelH;

    public NovaPauseScreen() {
        super(Component.literal("Nova"));
    }

    @Override
    protected void init() {
        age = 0f;
        panelAppear = 0f;
        // Animation state is reset only on init, so a resize rebuilds the buttons without
        // replaying the entrance.
        rebuildLayout();
    }

    @Override
    protected void repositionElements() {
        rebuildLayout();
    }

    private void rebuildLayout() {
        clearWidgets();
        // Below 320x240 the screen has no buttons and no card.
        if (!NovaScreenHelper.canLayout(this)) {
            panelH = panelW = panelY = panelX = 0;
            return;
        }
        boolean singleplayer = minecraft != null && minecraft.hasSingleplayerServer();
        // The column is half the screen width, kept between 220 and 300; at width 854 it is 300 px
        // and at width 320 it is 220 px.
        int btnW = Math.max(220, Math.min(300, width / 2));
        int primaryH = 36;
        int plainH = 30;
        int gap = 10;
        int padX = 40;
        int padTop = 36;
        int padBot = 32;
        // The panel height is 236 px of buttons and gaps plus 68 px of padding, or 304 px, so at
        // height 480 the panel sits at y 88.
        int stackH = primaryH + 5 * plainH + 5 * gap;
        panelW = btnW + padX * 2;
        panelH = stackH + padTop + padBot;
        panelX = (width - panelW) / 2;
        panelY = (height - panelH) / 2;

        int x = panelX + padX;
        int startY = panelY + padTop;
        // Each button starts to appear 0.035 later than the one before, and the last one 0.04
        // later, giving a staggered entrance.
        float d = 0.03f;

        addRenderableWidget(NovaMenuButton.primary(x, startY, btnW, primaryH, "Back to Game", b -> onClose())
                .withAppearDelay(d));
        startY += primaryH + gap;
        d += 0.035f;

        addRenderableWidget(NovaMenuButton.plain(x, startY, btnW, plainH, "Nova Mods",
                        b -> open(new NovaModsScreen(new NovaPauseScreen())))
                .withAppearDelay(d));
        startY += plainH + gap;
        d += 0.035f;

        addRenderableWidget(NovaMenuButton.plain(x, startY, btnW, plainH, "Packs & Shaders",
                        b -> open(new NovaModrinthBrowseScreen(new NovaPauseScreen())))
                .withAppearDelay(d));
        startY += plainH + gap;
        d += 0.035f;

        // HUD editing opens with a mods screen behind it, so leaving the editor goes to the mods
        // screen and then back to a new pause screen.
        addRenderableWidget(NovaMenuButton.plain(x, startY, btnW, plainH, "Customize HUD",
                        b -> open(new NovaHudEditScreen(new NovaModsScreen(new NovaPauseScreen()))))
                .withAppearDelay(d));
        startY += plainH + gap;
        d += 0.035f;

        addRenderableWidget(NovaMenuButton.plain(x, startY, btnW, plainH, "Options",
                        b -> open(new OptionsScreen(new NovaPauseScreen(), minecraft.options, minecraft.level != null)))
                .withAppearDelay(d));
        startY += plainH + gap + 4;
        d += 0.04f;

        // A singleplayer world gets a button that stops the whole client; a multiplayer session
        // gets one that closes the network connection.
        if (singleplayer) {
            addRenderableWidget(NovaMenuButton.plain(x, startY, btnW, plainH, "Quit Game",
                            b -> {
                                if (minecraft != null) minecraft.stop();
                            })
                    .withAppearDelay(d));
        } else {
            addRenderableWidget(NovaMenuButton.plain(x, startY, btnW, plainH, "Disconnect",
                            b -> {
                                if (minecraft != null && minecraft.getConnection() != null) {
                                    minecraft.getConnection().getConnection().disconnect(Component.literal("Disconnected"));
                                }
                            })
                    .withAppearDelay(d));
        }
    }

    private void open(Screen next) {
        if (minecraft != null) {
            minecraft.setScreen(next);
        }
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (event.key() == GLFW.GLFW_KEY_ESCAPE) {
            if (NovaScreenHelper.consumePauseEscSpam()) {
                return true;
            }
            if (minecraft != null) {
                // A null screen returns to gameplay; an Escape within 280 ms of the last accepted
                // one is ignored, so one held key does not reopen the menu.
                minecraft.setScreen(null);
            }
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public void onClose() {
        if (minecraft != null) {
            minecraft.setScreen(null);
        }
    }

    @Override
    public void tick() {
        super.tick();
        age += 0.05f;
        // panelAppear moves toward 1 each tick, and the render step eases it to fade and slide the
        // card into place.
        panelAppear = NovaUiAnim.approach(panelAppear, 1f, 0.14f);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // A throw while drawing marks the fonts as broken and draws a dark fill with the plain
        // widgets instead, and a second failure is dropped so the frame still finishes.
        try {
            extractSafe(graphics, mouseX, mouseY, delta);
        } catch (Throwable t) {
            NovaFonts.markBroken();
            try {
                graphics.fill(0, 0, Math.max(1, width), Math.max(1, height), 0xAA101018);
                super.extractRenderState(graphics, mouseX, mouseY, delta);
            } catch (Throwable ignored) {
            }
        }
    }

    private void extractSafe(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        NovaUiTheme.fillPauseDim(graphics, width, height);

        float appear = NovaUiAnim.easeOutQuint(panelAppear);
        if (panelW > 0 && panelH > 0) {
            // The card starts 12 px lower and rises into place as appear reaches 1.
            int yOff = (int) ((1f - appear) * 12f);
            NovaUiTheme.fillFrostCard(graphics, panelX, panelY + yOff, panelW, panelH, appear);
        }

        NovaBrand.drawTopRightLogo(graphics, font, width, appear);

        super.extractRenderState(graphics, mouseX, mouseY, delta);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
    }

    @Override
    public boolean isPauseScreen() {
        // Returning true lets the game treat this as a pause menu, which in singleplayer means the
        // world is paused while it is open.
        return true;
    }
}
