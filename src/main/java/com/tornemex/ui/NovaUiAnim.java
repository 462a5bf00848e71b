/*
 * Stateless helpers: every animated value is passed in and returned, so no state is shared between
 * screens.
 */
package com.tornemex.ui;

/** Small animation and colour helpers shared by the Nova screens. */
public final class NovaUiAnim {
    private NovaUiAnim() {
    }

    /** Replaces the alpha byte of an ARGB or RGB colour with alpha × 255 (alpha clamped to 0..1). */
    public static int withAlpha(int color, float alpha) {
        // Example: withAlpha(0xFF3366, 0.5f) gives a = round(127.5) = 128, so the result is
        // 0x80FF3366.
        int a = Math.round(Math.max(0f, Math.min(1f, alpha)) * 255f);
        return (a << 24) | (color & 0xFFFFFF);
    }

    /** Eases current toward target; rate is the fraction of the gap closed per 1/60 s, dt is in seconds. */
    public static float smooth(float current, float target, float rate, float dt) {
        // Independent of frame rate: two 60 Hz steps at rate 0.2 close 1 - 0.8^2 = 36% of the gap,
        // and one step with dt = 1/30 gives the same k.
        float k = 1f - (float) Math.pow(1f - Math.max(0f, Math.min(1f, rate)), dt * 60f);
        return current + (target - current) * k;
    }

    /** Per-channel ARGB blend; t is clamped to 0..1. */
    public static int lerpColor(int from, int to, float t) {
        t = Math.max(0f, Math.min(1f, t));
        int out = 0;
        // Shifts 0, 8, 16 and 24 cover blue, green, red and alpha; halfway from 0xFF000000 to
        // 0xFFFFFFFF each colour channel is round(127.5) = 128, which gives 0xFF808080.
        for (int shift = 0; shift < 32; shift += 8) {
            int a = (from >>> shift) & 0xFF;
            int b = (to >>> shift) & 0xFF;
            out |= Math.round(a + (b - a) * t) << shift;
        }
        return out;
    }

    public static float easeOutQuint(float t) {
        // Not clamped: t = 0.5 gives 0.96875; panelOpen clamps before calling.
        return 1f - (float) Math.pow(1f - t, 5);
    }

    /** Moves current toward target by at most step, never past it. */
    public static float approach(float current, float target, float step) {
        // Equal values return target, and step is taken as non-negative.
        return current < target ? Math.min(target, current + step) : Math.max(target, current - step);
    }

    /** Frame delta in seconds: delta × 0.05 clamped to 0.004..0.05. */
    public static float frameDt(float delta) {
        // A delta of 1 gives 0.05 s, 0.5 gives 0.025 s, and 0 is raised to 0.004 s.
        return Math.min(0.05f, Math.max(0.004f, delta * 0.05f));
    }

    /** Eased open amount (0..1) of a panel whose appear value runs from 0 to 1. */
    public static float panelOpen(float appear) {
        return easeOutQuint(Math.max(0f, Math.min(1f, appear)));
    }
}
