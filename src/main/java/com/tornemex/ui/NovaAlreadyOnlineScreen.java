/*
 * Shows a countdown screen after a join refusal whose text says the account is still online, and
 * blocks new joins through JoinGuard for the same period. Callers use the static matches test on a
 * disconnect reason to decide whether to open this screen. The constructor records the open time,
 * picks out any line that mentions a proxy, and starts the lockout. Each tick compares the whole
 * seconds left with the last value and rebuilds the buttons only when it changes, so a no-op
 * "Wait" button counts down and becomes "Try again" at zero. Escape and Back both return to the
 * parent, or to a new multiplayer screen.
 */
package com.tornemex.ui;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * Shown when the proxy refuses join because the account is still marked online
 * (ghost session, crash, double-click join).
 */
public class NovaAlreadyOnlineScreen extends Screen {
    /**
     * Length of the countdown in seconds, also passed to JoinGuard.lockoutFor as milliseconds, so
     * the on-screen timer and the join lockout start together and last the same time.
     */
    private static final int WAIT_SEC = 75;

    private final Screen parent;
    private final String rawReason;
    private final String proxyLine;
    private long openedAtMs;
    /**
     * secondsLeft never returns -1 because it is clamped at 0, so the first tick always sees a
     * change and rebuilds.
     */
    private int lastSecLeft = -1;

    public NovaAlreadyOnlineScreen(Screen parent, Component reason) {
        super(Component.literal("Already online"));
        this.parent = parent;
        // A null reason becomes an empty string, so rawReason and extractProxy never see null.
        String r = reason == null ? "" : reason.getString();
        this.rawReason = r;
        this.proxyLine = extractProxy(r);
        this.openedAtMs = System.currentTimeMillis();
        JoinGuard.lockoutFor(WAIT_SEC * 1000L);
    }

    /**
     * Returns the first trimmed line whose lowercase text contains "proxy", for example "Kicked\n
     * Proxy: eu-1 " gives "Proxy: eu-1". If no line matches it returns an empty string, and the
     * render step then skips that line.
     */
    private static String extractProxy(String r) {
        if (r == null) return "";
        for (String line : r.split("\n")) {
            String t = line.trim();
            if (t.toLowerCase().contains("proxy")) return t;
        }
        return "";
    }

    /**
     * Case-insensitive substring test against five phrases. A null reason, null text or blank text
     * returns false.
     */
    public static boolean matches(Component reason) {
        if (reason == null) return false;
        String s = reason.getString();
        if (s == null || s.isBlank()) return false;
        String low = s.toLowerCase();
        return low.contains("already online")
                || low.contains("already connected")
                || low.contains("already logged")
                || low.contains("join-cache")
                || low.contains("you are already in");
    }

    private int secondsLeft() {
        long elapsed = System.currentTimeMillis() - openedAtMs;
        // Integer division truncates, so 10.9 s elapsed counts as 10 and gives 65. The result is
        // clamped so it never goes below zero after 75 s.
        int left = WAIT_SEC - (int) (elapsed / 1000L);
        return Math.max(0, left);
    }

    @Override
    protected void init() {
        rebuildButtons();
    }

    @Override
    public void tick() {
        super.tick();
        int left = secondsLeft();
        // Widgets are rebuilt only when the displayed second changes, not on every tick.
        if (left != lastSecLeft) {
            lastSecLeft = left;
            rebuildButtons();
        }
    }

    private void rebuildButtons() {
        // Clearing first keeps repeated rebuilds from stacking duplicate buttons.
        this.clearWidgets();
        int cx = this.width / 2;
        // The button column starts 52 px below the centre. Buttons are 36 px apart, which is 28 px
        // of height plus an 8 px gap.
        int by = this.height / 2 + 52;
        int w = 220;
        int h = 28;
        int left = secondsLeft();

        if (left > 0) {
            this.addRenderableWidget(NovaMenuButton.toolbar(cx - w / 2, by, w, h,
                    "", "Wait " + left + "s\u2026", b -> {}));
        } else {
            this.addRenderableWidget(NovaMenuButton.primary(cx - w / 2, by, w, h,
                    "Try again", b -> {
                // Clears the lockout so the next join attempt is not blocked.
                JoinGuard.reset();
                if (minecraft != null) minecraft.setScreen(parent != null ? parent : new NovaMultiplayerScreen(new NovaTitleScreen()));
            }));
        }

        this.addRenderableWidget(NovaMenuButton.toolbar(cx - w / 2, by + 36, w, h,
                "", "Back to multiplayer", b -> {
            if (minecraft != null) minecraft.setScreen(parent != null ? parent : new NovaMultiplayerScreen(new NovaTitleScreen()));
        }));
        this.addRenderableWidget(NovaMenuButton.toolbar(cx - w / 2, by + 72, w, h,
                "", "Main menu", b -> {
            if (minecraft != null) minecraft.setScreen(new NovaTitleScreen());
        }));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        try {
            graphics.fill(0, 0, this.width, this.height, 0xCC0A0C14);
            graphics.fillGradient(0, 0, this.width, this.height / 3, 0x88000000, 0x00000000);

            int cx = this.width / 2;
            int y = this.height / 2 - 70;

            Component title = NovaFonts.title("Already online");
            int tw = this.font.width(title);
            graphics.text(this.font, title, cx - tw / 2, y, 0xFFFF8A75, false);
            y += 28;

            String[] lines = {
                    "That server's proxy still thinks you're logged in.",
                    "This is normal after a crash, lag, or double-clicking Join.",
                    "",
                    "1) Don't spam Join",
                    "2) Wait for the timer (proxy drops ghost sessions)",
                    "3) Press Try again once",
                    "",
                    "Still stuck? Fully close Minecraft, wait 2 minutes, relaunch Horizon."
            };
            for (String line : lines) {
                // Empty entries act as 8 px spacers instead of 12 px text lines.
                if (line.isEmpty()) {
                    y += 8;
                    continue;
                }
                Component c = NovaFonts.text(line);
                int lw = this.font.width(c);
                graphics.text(this.font, c, cx - lw / 2, y, 0xFFE8ECF4, false);
                y += 12;
            }
            if (!proxyLine.isEmpty()) {
                y += 6;
                Component p = NovaFonts.text(proxyLine);
                int pw = this.font.width(p);
                graphics.text(this.font, p, cx - pw / 2, y, NovaUiTheme.TEXT_DIM, false);
            }

            int left = secondsLeft();
            if (left > 0) {
                y = this.height / 2 + 28;
                String wait = "Ready in " + left + "s";
                Component w = NovaFonts.text(wait);
                int ww = this.font.width(w);
                // Alpha moves between 0.5 and 1.0 over a 2 s cycle, with the milliseconds modulo
                // 2000 mapped onto one sine period. At 500 ms sin is 1, giving full alpha.
                float pulse = 0.75f + 0.25f * Mth.sin((System.currentTimeMillis() % 2000L) / 2000.0f * 6.2831855f);
                graphics.text(this.font, w, cx - ww / 2, y, NovaUiAnim.withAlpha(0xFFFBBF24, pulse), false);
            }

            super.extractRenderState(graphics, mouseX, mouseY, delta);
        } catch (Throwable t) {
            try {
                super.extractRenderState(graphics, mouseX, mouseY, delta);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Left empty so the default background is not painted over the custom fill.
     */
    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return true;
    }

    @Override
    public void onClose() {
        if (minecraft != null) {
            minecraft.setScreen(parent != null ? parent : new NovaMultiplayerScreen(new NovaTitleScreen()));
        }
    }
}
