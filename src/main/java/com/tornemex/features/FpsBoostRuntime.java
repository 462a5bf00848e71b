/*
 * Holds effect settings derived from one boost percentage, as public static fields read elsewhere.
 * applyFromBoost fills them from the percentage, or calls reset when the feature is off or the
 * percentage is 0.
 */
package com.tornemex.features;

import net.minecraft.util.Mth;

public final class FpsBoostRuntime {
    /** 0–100 applied boost */
    public static int boostPct = 0;
    public static boolean active = false;
    public static double entityMaxDist = 128;
    public static float particleSkipChance = 0f;
    public static boolean simplifyItems = false;
    public static boolean tightFog = false;
    public static float fogEndBlocks = 220f;
    public static int entityAnimSkip = 0;
    public static boolean lightenNovaHud = false;

    private FpsBoostRuntime() {}

    public static void applyFromBoost(int boost) {
        boostPct = Mth.clamp(boost, 0, 100);
        active = FeatureConfig.fpsBoost && boostPct > 0;
        if (!active) {
            reset();
            return;
        }
        float t = boostPct / 100f;
        // At 50%: entity distance 57, particle skip 0.46, fog end 114, animation skip 3. At 80%,
        // the lerp gives 33.6 but the cap makes it 22.
        entityMaxDist = Mth.lerp(t, 96d, 18d);
        if (boostPct >= 80) entityMaxDist = Math.min(entityMaxDist, 22d);
        if (boostPct >= 95) entityMaxDist = Math.min(entityMaxDist, 16d);
        particleSkipChance = Mth.clamp(t * 0.92f, 0f, 0.95f);
        if (boostPct >= 70) particleSkipChance = Math.max(particleSkipChance, 0.75f);
        if (boostPct >= 90) particleSkipChance = Math.max(particleSkipChance, 0.90f);
        simplifyItems = boostPct >= 35;
        tightFog = boostPct >= 40;
        fogEndBlocks = Mth.lerp(t, 180f, 48f);
        entityAnimSkip = boostPct >= 75 ? 2 : boostPct >= 45 ? 3 : 0;
        lightenNovaHud = boostPct >= 65;
    }

    public static void reset() {
        boostPct = 0;
        active = false;
        entityMaxDist = 128;
        particleSkipChance = 0f;
        simplifyItems = false;
        tightFog = false;
        fogEndBlocks = 220f;
        entityAnimSkip = 0;
        lightenNovaHud = false;
    }

    /**
     * Draws a new random number on every call.
     */
    public static boolean shouldSkipParticle() {
        if (!active || particleSkipChance <= 0f) return false;
        return Math.random() < particleSkipChance;
    }

    /**
     * Compares against the squared limit, so callers need no square root; when inactive, nothing
     * counts as too far.
     */
    public static boolean isEntityTooFar(double distSq) {
        if (!active) return false;
        double max = entityMaxDist;
        return distSq > max * max;
    }
}
