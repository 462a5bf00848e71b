/*
 * Draws an animated space backdrop: a black gradient base, pulsing translucent dust circles, a
 * layered black hole with one slowly shifting ring, and twinkling stars. Star and dust positions
 * are fractions of the screen, generated once from a fixed-seed Random on the first tick or
 * render. The layout is therefore the same for every instance and scales with the screen. tick
 * advances the shared time that drives pulse, twinkle and ring motion; render only reads it. Any
 * throwable while drawing is caught and replaced by a solid fill.
 */
package com.tornemex.ui;

import java.util.Random;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.util.Mth;

/**
 * Space wallpaper: black vacuum, a central black hole, soft dust clouds, and a starfield.
 */
public final class NovaSpaceBackground {

    private static final int STAR_COUNT = 72;
    private static final int DUST_COUNT = 10;

    private static final class Star {
        /**
         * x and y are fractions of width and height. speed scales time, and phase is a sine offset
         * between 0 and 6.28.
         */
        final float x;
        final float y;
        final float speed;
        final float phase;
        final float brightness;
        /**
         * size is 1 or 2 pixels; tint is RGB only, with alpha ORed in at draw time.
         */
        final int size;
        final int tint;

        Star(float x, float y, float speed, int size, float phase, float brightness, int tint) {
            this.x = x;
            this.y = y;
            this.speed = speed;
            this.size = size;
            this.phase = phase;
            this.brightness = brightness;
            this.tint = tint;
        }
    }

    private static final class Dust {
        final float x;
        final float y;
        /**
         * radius is in pixels and does not scale with the screen; alpha is the peak opacity as a
         * fraction.
         */
        final int radius;
        final float alpha;
        final float speed;
        final float phase;
        final int tint;

        Dust(float x, float y, int radius, float alpha, float speed, float phase, int tint) {
            this.x = x;
            this.y = y;
            this.radius = radius;
            this.alpha = alpha;
            this.speed = speed;
            this.phase = phase;
            this.tint = tint;
        }
    }

    private final Star[] stars = new Star[STAR_COUNT];
    private final Dust[] dust = new Dust[DUST_COUNT];
    /**
     * A fixed seed gives every instance the same sky.
     */
    private final Random random = new Random(0x0ADA5EEDL);
    private float time;
    /**
     * Lets init run exactly once, from whichever of tick or render comes first.
     */
    private boolean initialized;

    public void tick(float delta) {
        if (!initialized) {
            init();
            initialized = true;
        }
        // With delta 1 per tick, time grows by 0.04 per tick.
        time += delta * 0.040f;
    }

    /**
     * Renders the full backdrop. Any failure falls back to a solid fill.
     */
    public void render(GuiGraphicsExtractor g, int width, int height) {
        try {
            // A non-positive size returns before any drawing, fallback included.
            if (width <= 0 || height <= 0) return;
            if (!initialized) {
                init();
                initialized = true;
            }

            // Deep space base: black with faint vertical gradients.
            g.fill(0, 0, width, height, 0xFF000000);
            g.fillGradient(0, 0, width, height / 2, 0xFF03030A, 0xFF000002);
            g.fillGradient(0, height / 2, width, height, 0xFF000002, 0xFF04040C);

            // Soft pulsing dust clouds.
            for (Dust d : dust) {
                if (d == null) continue;
                int dx = (int) (d.x * width);
                int dy = (int) (d.y * height);
                // pulse ranges from 0.56 to 1.0. A dust with alpha 0.03 at the low point gives
                // 0.03 * 0.56 * 255 = 4, below 6, so it is skipped for that frame.
                float pulse = 0.78f + 0.22f * Mth.sin(time * d.speed + d.phase);
                int alpha = (int) (d.alpha * pulse * 255);
                if (alpha < 6) continue;
                // d.alpha is at most 0.08, so alpha stays well under 256 and fits the top byte.
                int color = (alpha << 24) | d.tint;
                NovaUiTheme.fillCircle(g, dx, dy, d.radius, color);
            }

            // Black hole: stacked dark rings around a solid core.
            int cx = width / 2;
            int cy = (int) (height * 0.48f);
            drawBlackHole(g, cx, cy, Math.min(width, height));

            // Stars: twinkle, skipped near the center so the hole stays clean.
            int baseR = Math.max(18, (int) (Math.min(width, height) * 0.070f));
            for (int i = 0; i < STAR_COUNT; i++) {
                Star star = stars[i];
                if (star == null) continue;

                float nx = star.x * width - cx;
                float ny = star.y * height - cy;
                float dist = Mth.sqrt(nx * nx + ny * ny);
                if (dist < baseR * 0.55f) continue;

                // twinkle spans 0 to 1, so dim stars vanish completely for part of each cycle once
                // alpha drops below 8.
                float twinkle = 0.5f + 0.5f * Mth.sin(time * star.speed + star.phase);
                int alpha = (int) (star.brightness * twinkle * 255);
                if (alpha < 8) continue;

                int color = (alpha << 24) | star.tint;
                int sx = (int) (star.x * width);
                int sy = (int) (star.y * height);
                int sz = Math.max(1, star.size);

                g.fill(sx, sy, sx + sz, sy + sz, color);
            }
        } catch (Throwable t) {
            // Last-resort fallback: guarantee at least a solid background fill so callers
            // can continue layering their own chrome on top of a valid backdrop.
            try {
                g.fill(0, 0, Math.max(1, width), Math.max(1, height), 0xFF000008);
            } catch (Throwable ignored) {
                // Truly nothing we can do at this layer.
            }
        }
    }

    private void drawBlackHole(GuiGraphicsExtractor g, int cx, int cy, int screenMin) {
        // For screenMin 480, baseR = 36 and the outermost haze has radius 76.
        int baseR = Math.max(20, (int) (screenMin * 0.075f));

        NovaUiTheme.fillCircle(g, cx, cy, baseR + 40, 0x10141820);
        NovaUiTheme.fillCircle(g, cx, cy, baseR + 22, 0x1A0C0C12);
        float spin = time * 0.22f;
        // Only the baseR+14 ring moves: up to 4 pixels horizontally and 2 vertically.
        int ox = (int) (Mth.cos(spin) * 4f);
        int oy = (int) (Mth.sin(spin * 0.65f) * 2f);
        NovaUiTheme.fillCircle(g, cx + ox, cy + oy, baseR + 14, 0x22A8B0C0);
        NovaUiTheme.fillCircle(g, cx, cy, baseR + 10, 0x18101820);
        // The core is at least 12 pixels. The two wider circles at rising opacity soften its edge.
        int core = Math.max(12, baseR / 2);
        NovaUiTheme.fillCircle(g, cx, cy, core + 6, 0x66000000);
        NovaUiTheme.fillCircle(g, cx, cy, core + 2, 0xCC000000);
        NovaUiTheme.fillCircle(g, cx, cy, core, 0xFF000000);
    }

    private void init() {
        for (int i = 0; i < STAR_COUNT; i++) {
            // Remainders 0 to 3 get their own colours; remainders 4 to 8 share the default, so
            // most stars use it.
            int palette = switch (i % 9) {
                case 0 -> 0xE8EEFF;
                case 1 -> 0xD0D8F0;
                case 2 -> 0xFFFFFF;
                case 3 -> 0xC8D0E8;
                default -> 0xF5F7FF;
            };
            // Arguments follow the constructor order, with size before phase. Speed falls in 0.5
            // to 2.9, about 12% of stars are 2 pixels, and brightness falls in 0.3 to 1.0.
            stars[i] = new Star(
                random.nextFloat(),
                random.nextFloat(),
                0.5f + random.nextFloat() * 2.4f,
                random.nextFloat() < 0.12f ? 2 : 1,
                random.nextFloat() * 6.28f,
                0.3f + random.nextFloat() * 0.7f,
                palette
            );
        }
        for (int i = 0; i < DUST_COUNT; i++) {
            // Indices 0, 3, 6 and 9 get the lighter tint.
            int tint = (i % 3 == 0) ? 0x1A2030 : 0x121828;
            // Centres stay within 0.08 to 0.92 of the screen, the radius is 28 to 77, and peak
            // alpha is 0.03 to 0.08.
            dust[i] = new Dust(
                0.08f + random.nextFloat() * 0.84f,
                0.08f + random.nextFloat() * 0.84f,
                28 + random.nextInt(50),
                0.030f + random.nextFloat() * 0.050f,
                0.15f + random.nextFloat() * 0.35f,
                random.nextFloat() * 6.28f,
                tint
            );
        }
    }
}
