package com.tornemex.ui;

import com.tornemex.features.HudLayout;
import com.tornemex.features.NovaUiPrefs;

import net.minecraft.util.Mth;

/**
 * Size multipliers driven by the menu and HUD scale settings.
 */
public final class NovaUiScale {
    private NovaUiScale() {
    }

    /** Current menu scale. */
    public static float menu() {
        return NovaUiPrefs.menuScale;
    }

    /** Current HUD scale. */
    public static float hud() {
        return HudLayout.hudScale;
    }

    /** Scale a menu pixel size (minimum 1px so nothing vanishes). */
    public static int m(int base) {
        // The scaled size never drops below 1px, e.g. base 2 at scale 0.2 rounds to 0 and becomes
        // 1.
        return Math.max(1, Math.round(base * menu()));
    }

    /** Scale a menu float size. */
    public static int m(float base) {
        return Math.max(1, Math.round(base * menu()));
    }

    /** Scale a HUD pixel size. */
    public static int h(int base) {
        return Math.max(1, Math.round(base * hud()));
    }

    public static float menuClamped() {
        // Keeps the menu scale within 0.85..1.6 whatever the setting holds.
        return Mth.clamp(menu(), 0.85f, 1.6f);
    }

    public static float hudClamped() {
        // Keeps the HUD scale within 0.75..1.5.
        return Mth.clamp(hud(), 0.75f, 1.5f);
    }
}
