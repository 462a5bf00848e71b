/*
 * Provides static helpers shared by the Nova screens: a minimum-size check, button sizing,
 * vertical column placement, the choice of screen to go back to, and Escape-key debouncing.
 * layoutColumn uses centerX and a caller-supplied factory to place each widget. safeReturn always
 * builds new screen instances, picking between pause and title screens by whether a level is
 * loaded. The two Escape debouncers keep separate static timestamps, so the pause and title menus
 * do not block each other.
 */
package com.tornemex.ui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;

/**
 * Shared layout helpers for nova screens — safe bounds, centering, widget stacking, and back navigation.
 */
public final class NovaScreenHelper {
    private static final int MIN_W = 320;
    private static final int MIN_H = 240;
    /**
     * Times of the last accepted Escape; they start at 0, so the first press is always accepted.
     */
    private static long lastPauseEscMs;
    private static long lastTitleEscMs;

    private NovaScreenHelper() {
    }

    public static boolean canLayout(Screen screen) {
        // Both sides must reach the minimum; a 320x239 screen fails.
        return screen.width >= MIN_W && screen.height >= MIN_H;
    }

    public static int buttonWidth(int screenWidth) {
        // Keeps 40 px of margin on each side, clamped to 200..280; a 300 px screen gives 220, and
        // a 250 px screen still gives 200.
        return Math.max(200, Math.min(280, screenWidth - 80));
    }

    public static int centerX(int screenWidth) {
        return screenWidth / 2;
    }

    public static int columnStartY(int screenHeight, int buttonCount, int buttonHeight, int gap, float minTopRatio) {
        // With no buttons, the column starts at the minimum top ratio.
        if (buttonCount <= 0) {
            return (int) (screenHeight * minTopRatio);
        }
        // Centres the column but keeps it below minTopRatio and at least 24 px above the bottom.
        // With height 480, five 30 px buttons, a 10 px gap and ratio 0.25, the total is 190,
        // centred is 145, the range is 120..266, and the result is 145.
        int total = buttonCount * buttonHeight + (buttonCount - 1) * gap;
        int centered = (screenHeight - total) / 2;
        int minTop = (int) (screenHeight * minTopRatio);
        // When the column is too tall, maxTop falls back to minTop, so the column starts there and
        // may run past the bottom edge.
        int maxTop = Math.max(minTop, screenHeight - total - 24);
        return Math.min(Math.max(centered, minTop), maxTop);
    }

    @FunctionalInterface
    public interface WidgetFactory {
        AbstractWidget create(int x, int y, int width, int height);
    }

    @FunctionalInterface
    public interface WidgetAdder {
        void add(AbstractWidget widget);
    }

    /** Lays out a vertical column of buttons and returns the next-free Y. */
    public static int layoutColumn(int screenWidth,
                                   WidgetAdder adder,
                                   int startY,
                                   int buttonWidth,
                                   int buttonHeight,
                                   int gap,
                                   WidgetFactory... buttons) {
        int cx = centerX(screenWidth);
        int x = cx - buttonWidth / 2;
        int y = startY;
        for (WidgetFactory factory : buttons) {
            AbstractWidget widget = factory.create(x, y, buttonWidth, buttonHeight);
            // A factory may return null to skip a widget, but its slot is still kept, so later
            // buttons do not move up.
            if (widget != null) {
                adder.add(widget);
            }
            y += buttonHeight + gap;
        }
        // The result is startY plus n times (height + gap), which includes one gap after the last
        // button.
        return y;
    }

    public static Screen safeReturn(Screen parent, Minecraft mc) {
        // Checks the most specific Nova screens first; other parents, including null, go to the
        // pause screen in a world and to the title screen otherwise.
        boolean inWorld = mc != null && mc.level != null;

        if (parent instanceof NovaModsScreen) {
            // A new mods or browse screen is built with a back target that matches whether a world
            // is loaded.
            Screen back = inWorld ? new NovaPauseScreen() : new NovaTitleScreen();
            return new NovaModsScreen(back);
        }
        if (parent instanceof NovaModrinthBrowseScreen) {
            Screen back = inWorld ? new NovaPauseScreen() : new NovaTitleScreen();
            return new NovaModrinthBrowseScreen(back);
        }
        if (parent instanceof NovaMultiplayerScreen) {
            return new NovaMultiplayerScreen(new NovaTitleScreen());
        }
        if (parent instanceof NovaPauseScreen) {
            return inWorld ? new NovaPauseScreen() : new NovaTitleScreen();
        }
        if (parent instanceof NovaTitleScreen) {
            return new NovaTitleScreen();
        }
        if (inWorld) {
            return new NovaPauseScreen();
        }
        return new NovaTitleScreen();
    }

    public static boolean consumePauseEscSpam() {
        long now = System.currentTimeMillis();
        // Presses within 280 ms of the last accepted one are swallowed and do not move the
        // timestamp, so a steady stream of presses is still accepted about every 280 ms.
        if (now - lastPauseEscMs < 280L) {
            return true;
        }
        lastPauseEscMs = now;
        return false;
    }

    public static boolean consumeTitleEscSpam() {
        long now = System.currentTimeMillis();
        if (now - lastTitleEscMs < 280L) {
            return true;
        }
        lastTitleEscMs = now;
        return false;
    }
}
