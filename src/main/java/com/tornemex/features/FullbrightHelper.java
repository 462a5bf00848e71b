package com.tornemex.features;

import net.minecraft.client.Minecraft;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

/**
 * Fullbright via Night Vision. Refreshes the effect before expiry and removes it on disable
 * only if Nova applied it.
 */
public final class FullbrightHelper {
    /**
     * Each add lasts 400 ticks and is renewed once it drops under 200, so the effect does not
     * lapse between ticks.
     */
    private static final int REFRESH_DURATION = 400;
    private static final int REFRESH_WHEN_BELOW = 200;
    private static boolean appliedByNova;

    private FullbrightHelper() {}

    public static void applyNow() {
        tick(Minecraft.getInstance());
    }

    public static void tick(Minecraft client) {
        if (client == null || client.player == null) {
            // With no player the ownership flag is cleared, so the next player gets a fresh
            // effect.
            appliedByNova = false;
            return;
        }
        if (FeatureConfig.fullbright) {
            MobEffectInstance eff = client.player.getEffect(MobEffects.NIGHT_VISION);
            // A longer effect of the player's own is left alone; Nova takes over once it runs
            // shorter than Nova's.
            boolean needsRefresh = eff == null
                    || eff.getDuration() < REFRESH_WHEN_BELOW
                    || !appliedByNova && eff.getDuration() < REFRESH_DURATION;
            if (needsRefresh) {
                // Amplifier 0, with ambient, particles and icon all off.
                client.player.addEffect(new MobEffectInstance(
                        MobEffects.NIGHT_VISION,
                        REFRESH_DURATION,
                        0,
                        false,
                        false,
                        false
                ));
                appliedByNova = true;
            }
        } else if (appliedByNova) {
            client.player.removeEffect(MobEffects.NIGHT_VISION);
            appliedByNova = false;
        }
    }
}
