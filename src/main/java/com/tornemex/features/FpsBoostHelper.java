/*
 * Turns a smoothed frame rate into a boost percentage and applies it to the game's video options
 * and to FpsBoostRuntime. tick runs every client tick and updates the average. When the feature
 * flag turns on, it snapshots the player's options into FpsBoostConfig; when the flag turns off,
 * it restores that snapshot. While the feature is enabled, a cooldown and a reassert timer decide
 * when applyBoost rewrites the options. Every target is derived from the snapshot, so one must
 * exist before a boost is applied, and each option write is isolated so one failure leaves the
 * others in place.
 */
package com.tornemex.features;

import com.tornemex.NovaConstants;

import java.util.function.Supplier;

import net.minecraft.client.CloudStatus;
import net.minecraft.client.GraphicsPreset;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.server.level.ParticleStatus;
import net.minecraft.util.Mth;

public final class FpsBoostHelper {
    /**
     * Counted down once per enabled tick; while it is above zero, tick never applies, even if the
     * target has moved.
     */
    private static final int APPLY_COOLDOWN_TICKS = 8; // ~0.4s
    /**
     * Smallest gap in percentage points that triggers a reapply in CUSTOM mode: with 40 applied, a
     * target of 44 does nothing and 45 applies.
     */
    private static final int HYSTERESIS = 5;
    /**
     * After this many ticks without an apply, tick applies the current target again even if it is
     * unchanged, so options changed elsewhere are pushed back.
     */
    private static final int REASSERT_TICKS = 40;
    /**
     * Both timers are zeroed while the feature is disabled and by forceReapply, so the next
     * enabled tick can apply at once.
     */
    private static int cooldown;
    private static int reassert;
    /**
     * Last seen value of the feature flag, used to detect on and off edges; onToggle also sets it
     * so tick does not run onEnable or onDisable a second time.
     */
    private static boolean wasEnabled;
    /**
     * Once 12 failures have been logged, trySet stays silent, since nothing here resets the count.
     */
    private static int failLogs;

    private FpsBoostHelper() {}

    public static void tick(Minecraft client) {
        if (client == null || client.options == null) return;

        // Clamped to at least 1 so a zero reading cannot pull the average down to zero.
        float raw = Math.max(1f, client.getFps());
        // Exponential moving average that keeps 82% of the old value: from 60 with a reading of
        // 30, it becomes 60*0.82+30*0.18 = 54.6. It keeps running while the feature is off, so it
        // is already warm on enable.
        FpsBoostConfig.smoothedFps = FpsBoostConfig.smoothedFps * 0.82f + raw * 0.18f;

        boolean enabled = FeatureConfig.fpsBoost;
        if (enabled && !wasEnabled) {
            onEnable(client);
        } else if (!enabled && wasEnabled) {
            onDisable(client);
        }
        wasEnabled = enabled;

        if (!enabled) {
            cooldown = 0;
            reassert = 0;
            return;
        }

        // The timers are decremented before the check, so a reassert set to 40 reaches 0 on the
        // 40th tick after an apply.
        if (cooldown > 0) cooldown--;
        if (reassert > 0) reassert--;

        int target = FpsBoostConfig.targetBoost(FpsBoostConfig.smoothedFps);
        int current = FpsBoostConfig.appliedBoost;
        // Apply if nothing is applied yet (-1), if the target moved by HYSTERESIS or more, on any
        // change at all outside CUSTOM mode, or if the reassert timer has run out.
        boolean needsApply =
                current < 0
                        || Math.abs(target - current) >= HYSTERESIS
                        || (FpsBoostConfig.mode != FpsBoostConfig.Mode.CUSTOM && current != target)
                        || reassert <= 0;
        // A needed apply still waits for the cooldown; the target is recomputed each tick, so the
        // latest one is used when the cooldown ends.
        if (!needsApply || cooldown > 0) return;

        applyBoost(client, target);
        cooldown = APPLY_COOLDOWN_TICKS;
        reassert = REASSERT_TICKS;
    }

    /**
     * Handles a user toggle at once instead of waiting for the next tick's edge check.
     */
    public static void onToggle() {
        Minecraft client = Minecraft.getInstance();
        if (client == null) return;
        if (FeatureConfig.fpsBoost) {
            // Clearing the flag makes onEnable snapshot the current options instead of reusing a
            // saved snapshot.
            FpsBoostConfig.hasBaseline = false;
            onEnable(client);
            wasEnabled = true;
        } else {
            onDisable(client);
            wasEnabled = false;
        }
    }

    /**
     * Sets the applied value to -1 and zeroes both timers, so the next enabled tick passes both
     * checks and applies immediately.
     */
    public static void forceReapply() {
        FpsBoostConfig.appliedBoost = -1;
        cooldown = 0;
        reassert = 0;
    }

    private static void onEnable(Minecraft client) {
        try {
            if (!FpsBoostConfig.hasBaseline) {
                captureBaseline(client);
            }
            // The first apply uses the raw reading, not the smoothed average.
            int boost = FpsBoostConfig.targetBoost(Math.max(1f, client.getFps()));
            applyBoost(client, boost);
            cooldown = APPLY_COOLDOWN_TICKS;
            reassert = REASSERT_TICKS;
            NovaConstants.LOGGER.info("FPS Boost ON · mode={} · boost={}% · rd={}→applied", FpsBoostConfig.mode, boost, FpsBoostConfig.baseRenderDistance);
        } catch (Throwable t) {
            // Failures are logged and swallowed; wasEnabled is still updated, so the enable edge
            // is not retried.
            NovaConstants.LOGGER.warn("FPS Boost enable failed", t);
        }
    }

    private static void onDisable(Minecraft client) {
        try {
            // Restoring must come before hasBaseline is cleared, or restoreBaseline would return
            // without doing anything.
            restoreBaseline(client);
            FpsBoostRuntime.reset();
            // -1 marks nothing as applied, so the first tick after a later enable applies, and
            // statusLabel shows 0%.
            FpsBoostConfig.appliedBoost = -1;
            FpsBoostConfig.hasBaseline = false;
            FpsBoostConfig.save();
            NovaConstants.LOGGER.info("FPS Boost OFF · graphics + internal vars restored");
        } catch (Throwable t) {
            NovaConstants.LOGGER.warn("FPS Boost disable/restore failed", t);
        }
    }

    /**
     * Each read goes through safeGet, so an unreadable option stores the default written beside it
     * instead of aborting the snapshot. Enum options are stored as lowercase names, which the
     * parse methods read back.
     */
    private static void captureBaseline(Minecraft client) {
        Options options = client.options;
        FpsBoostConfig.baseRenderDistance = safeGet(() -> options.renderDistance().get(), 12);
        FpsBoostConfig.baseSimulationDistance = safeGet(() -> options.simulationDistance().get(), 8);
        FpsBoostConfig.baseEntityDistance = safeGet(() -> options.entityDistanceScaling().get(), 1.0D);
        FpsBoostConfig.baseGraphics = safeGet(() -> options.graphicsPreset().get().getSerializedName(), "fancy");
        FpsBoostConfig.baseClouds = safeGet(() -> options.cloudStatus().get().getSerializedName(), "fancy");
        FpsBoostConfig.baseParticles = safeGet(() -> options.particles().get().name().toLowerCase(), "all");
        FpsBoostConfig.baseAo = safeGet(() -> options.ambientOcclusion().get(), true);
        FpsBoostConfig.baseEntityShadows = safeGet(() -> options.entityShadows().get(), true);
        FpsBoostConfig.baseBiomeBlend = safeGet(() -> options.biomeBlendRadius().get(), 2);
        FpsBoostConfig.baseMipmap = safeGet(() -> options.mipmapLevels().get(), 4);
        FpsBoostConfig.baseCutoutLeaves = safeGet(() -> options.cutoutLeaves().get(), true);
        FpsBoostConfig.baseVignette = safeGet(() -> options.vignette().get(), true);
        FpsBoostConfig.baseImprovedTransparency = safeGet(() -> options.improvedTransparency().get(), true);
        FpsBoostConfig.baseWeatherRadius = safeGet(() -> options.weatherRadius().get(), 10);
        FpsBoostConfig.baseCloudRange = safeGet(() -> options.cloudRange().get(), 128);
        FpsBoostConfig.baseScreenEffect = safeGet(() -> options.screenEffectScale().get(), 1.0D);
        FpsBoostConfig.baseBobView = safeGet(() -> options.bobView().get(), true);
        FpsBoostConfig.baseChunkFade = safeGet(() -> options.chunkSectionFadeInTime().get(), 0.0D);
        FpsBoostConfig.baseVsync = safeGet(() -> options.enableVsync().get(), true);
        FpsBoostConfig.baseFramerateLimit = safeGet(() -> options.framerateLimit().get(), 120);
        // Set only after every read, then persisted so the snapshot outlives a restart.
        FpsBoostConfig.hasBaseline = true;
        FpsBoostConfig.save();
    }

    private static void restoreBaseline(Minecraft client) {
        // Without a snapshot there is nothing to restore, so the current options are kept.
        if (!FpsBoostConfig.hasBaseline) return;
        Options options = client.options;
        // Saved values are clamped before they are set, so a stored render distance of 40 comes
        // back as 32. Each setting has its own trySet, so one failure skips only that setting.
        trySet("rd", () -> options.renderDistance().set(Mth.clamp(FpsBoostConfig.baseRenderDistance, 2, 32)));
        trySet("sim", () -> options.simulationDistance().set(Mth.clamp(FpsBoostConfig.baseSimulationDistance, 5, 32)));
        trySet("ent", () -> options.entityDistanceScaling().set(Mth.clamp(FpsBoostConfig.baseEntityDistance, 0.5D, 5.0D)));
        trySet("gfx", () -> options.graphicsPreset().set(parseGraphics(FpsBoostConfig.baseGraphics)));
        trySet("clouds", () -> options.cloudStatus().set(parseClouds(FpsBoostConfig.baseClouds)));
        trySet("part", () -> options.particles().set(parseParticles(FpsBoostConfig.baseParticles)));
        trySet("ao", () -> options.ambientOcclusion().set(FpsBoostConfig.baseAo));
        trySet("shad", () -> options.entityShadows().set(FpsBoostConfig.baseEntityShadows));
        trySet("blend", () -> options.biomeBlendRadius().set(Mth.clamp(FpsBoostConfig.baseBiomeBlend, 0, 7)));
        trySet("mip", () -> options.mipmapLevels().set(Mth.clamp(FpsBoostConfig.baseMipmap, 0, 4)));
        trySet("leaves", () -> options.cutoutLeaves().set(FpsBoostConfig.baseCutoutLeaves));
        trySet("vig", () -> options.vignette().set(FpsBoostConfig.baseVignette));
        trySet("trans", () -> options.improvedTransparency().set(FpsBoostConfig.baseImprovedTransparency));
        trySet("weather", () -> options.weatherRadius().set(Mth.clamp(FpsBoostConfig.baseWeatherRadius, 3, 40)));
        trySet("crange", () -> options.cloudRange().set(Mth.clamp(FpsBoostConfig.baseCloudRange, 2, 128)));
        trySet("sfx", () -> options.screenEffectScale().set(Mth.clamp(FpsBoostConfig.baseScreenEffect, 0.0D, 1.0D)));
        trySet("bob", () -> options.bobView().set(FpsBoostConfig.baseBobView));
        trySet("fade", () -> options.chunkSectionFadeInTime().set(Mth.clamp(FpsBoostConfig.baseChunkFade, 0.0D, 1.0D)));
        trySet("vsync", () -> options.enableVsync().set(FpsBoostConfig.baseVsync));
        trySet("fpsLimit", () -> options.framerateLimit().set(Mth.clamp(FpsBoostConfig.baseFramerateLimit, 10, 260)));
        // A failed save is swallowed; the in-memory options stay set.
        try {
            options.save();
        } catch (Throwable ignored) {
        }
    }

    public static void applyBoost(Minecraft client, int boostPct) {
        if (client == null || client.options == null) return;
        // Every target below reads snapshot fields, so a missing snapshot is taken first.
        if (!FpsBoostConfig.hasBaseline) {
            captureBaseline(client);
        }

        int pct = Mth.clamp(boostPct, 0, 100);
        float t = pct / 100f;
        Options options = client.options;

        // Hard floors per boost tier so higher boosts always cut distances
        int floorRd = pct >= 90 ? 2 : pct >= 70 ? 3 : pct >= 45 ? 5 : pct >= 20 ? 8 : FpsBoostConfig.baseRenderDistance;
        // floorRd is 8, 5, 3 or 2 from 20, 45, 70 and 90 percent, and the baseline below 20.
        // Because the lerp lies between baseline and floor, the result is in effect the smaller of
        // the two: a baseline of 12 at 50% lerps to 8.5, rounds to 9, and is then capped at 5.
        int targetRd = Math.min(FpsBoostConfig.baseRenderDistance, Math.round(Mth.lerp(t, FpsBoostConfig.baseRenderDistance, floorRd)));
        targetRd = Mth.clamp(Math.min(targetRd, floorRd), 2, 32);
        int floorSim = pct >= 70 ? 5 : pct >= 40 ? 6 : FpsBoostConfig.baseSimulationDistance;
        // Simulation distance is not capped at its floor: a baseline of 8 at 50% has floor 6 and
        // lerp 7, so 7 is used, and the clamp keeps it at least 5.
        int targetSim = Mth.clamp(Math.min(FpsBoostConfig.baseSimulationDistance, Math.round(Mth.lerp(t, FpsBoostConfig.baseSimulationDistance, floorSim))), 5, 32);
        double floorEnt = pct >= 80 ? 0.5D : pct >= 50 ? 0.65D : pct >= 25 ? 0.85D : FpsBoostConfig.baseEntityDistance;
        // Entity scaling follows the same uncapped lerp: a baseline of 1.0 at 50% gives 0.825.
        double targetEnt = Mth.clamp(Math.min(FpsBoostConfig.baseEntityDistance, Mth.lerp(t, FpsBoostConfig.baseEntityDistance, floorEnt)), 0.5D, 5.0D);

        // Even at 0% the mipmap level is capped at 2.
        int targetMip = pct >= 60 ? 0 : pct >= 30 ? 1 : Math.min(2, FpsBoostConfig.baseMipmap);
        int targetBlend = pct >= 15 ? 0 : FpsBoostConfig.baseBiomeBlend;
        // Below 50% the radius moves linearly toward 3: a baseline of 10 at 20% gives 8.6, rounded
        // to 9.
        int targetWeather = pct >= 50 ? 3 : Math.max(3, Math.round(Mth.lerp(t, FpsBoostConfig.baseWeatherRadius, 3)));
        // Same pattern toward a cloud range of 2, which is used outright from 40%.
        int targetCloudRange = pct >= 40 ? 2 : Math.max(2, Math.round(Mth.lerp(t, FpsBoostConfig.baseCloudRange, 2)));
        double targetScreenFx = pct >= 30 ? 0.0D : Mth.lerp(t, FpsBoostConfig.baseScreenEffect, 0.0D);

        // Below 15% the graphics preset is left as it is, and from 15% a fast baseline stays fast.
        // If applyGraphicsPreset throws, only the preset option itself is set.
        if (pct >= 40) {
            try {
                options.applyGraphicsPreset(GraphicsPreset.FAST);
            } catch (Throwable ignored) {
                trySet("gfxFast", () -> options.graphicsPreset().set(GraphicsPreset.FAST));
            }
        } else if (pct >= 15) {
            trySet("gfxFancy", () -> options.graphicsPreset().set(parseGraphics(FpsBoostConfig.baseGraphics) == GraphicsPreset.FAST
                    ? GraphicsPreset.FAST : GraphicsPreset.FANCY));
        }

        // Clouds and particles never go above the baseline: clouds off and minimal particles stay.
        CloudStatus clouds = pct >= 45 || parseClouds(FpsBoostConfig.baseClouds) == CloudStatus.OFF
                ? CloudStatus.OFF
                : pct >= 15 ? CloudStatus.FAST : parseClouds(FpsBoostConfig.baseClouds);
        ParticleStatus particles = pct >= 50 || parseParticles(FpsBoostConfig.baseParticles) == ParticleStatus.MINIMAL
                ? ParticleStatus.MINIMAL
                : pct >= 20 ? ParticleStatus.DECREASED : parseParticles(FpsBoostConfig.baseParticles);
        // Each toggle stays on only below its threshold and only if the snapshot had it on, so a
        // boost never turns on something the player had off.
        boolean ao = pct < 25 && FpsBoostConfig.baseAo;
        boolean shadows = pct < 20 && FpsBoostConfig.baseEntityShadows;
        boolean cutout = pct < 55 && FpsBoostConfig.baseCutoutLeaves;
        boolean vignette = pct < 35 && FpsBoostConfig.baseVignette;
        boolean transparency = pct < 40 && FpsBoostConfig.baseImprovedTransparency;
        boolean bob = pct < 25 && FpsBoostConfig.baseBobView;
        boolean vsync = pct < 50 && FpsBoostConfig.baseVsync;

        // targetRd is reassigned, so the lambdas need a final copy.
        final int fRd = targetRd;

        trySet("rd", () -> options.renderDistance().set(fRd));
        trySet("sim", () -> options.simulationDistance().set(targetSim));
        trySet("ent", () -> options.entityDistanceScaling().set(targetEnt));
        trySet("clouds", () -> options.cloudStatus().set(clouds));
        trySet("part", () -> options.particles().set(particles));
        trySet("ao", () -> options.ambientOcclusion().set(ao));
        trySet("shad", () -> options.entityShadows().set(shadows));
        trySet("blend", () -> options.biomeBlendRadius().set(Mth.clamp(targetBlend, 0, 7)));
        trySet("mip", () -> options.mipmapLevels().set(targetMip));
        trySet("leaves", () -> options.cutoutLeaves().set(cutout));
        trySet("vig", () -> options.vignette().set(vignette));
        trySet("trans", () -> options.improvedTransparency().set(transparency));
        trySet("weather", () -> options.weatherRadius().set(Mth.clamp(targetWeather, 3, 40)));
        trySet("crange", () -> options.cloudRange().set(Mth.clamp(targetCloudRange, 2, 128)));
        trySet("sfx", () -> options.screenEffectScale().set(Mth.clamp(targetScreenFx, 0.0D, 1.0D)));
        trySet("bob", () -> options.bobView().set(bob));
        // Chunk fade-in is forced to 0 at every percentage, including 0.
        trySet("fade", () -> options.chunkSectionFadeInTime().set(0.0D));
        trySet("vsync", () -> options.enableVsync().set(vsync));
        // Below 40% the frame-rate limit is left as it is.
        if (pct >= 40) {
            trySet("fpsLimit", () -> options.framerateLimit().set(260));
        }

        // From 70% the particle multiplier feature is switched off and saved; nothing in this
        // class switches it back on.
        if (pct >= 70 && FeatureConfig.particleMultiplier) {
            FeatureConfig.particleMultiplier = false;
            FeatureConfig.save();
        }

        FpsBoostRuntime.applyFromBoost(pct);

        try {
            options.save();
        } catch (Throwable ignored) {
        }
        // Reads the value back after the write for the log, with -1 if the read fails, so a
        // rejected value shows up as a mismatch with fRd.
        int actualRd = safeGet(() -> options.renderDistance().get(), -1);
        NovaConstants.LOGGER.info("FPS Boost applied {}% → rd={} (actual={}) entityMax={} particleSkip={}% clouds={} particles={}",
                pct, fRd, actualRd, String.format("%.0f", FpsBoostRuntime.entityMaxDist), Math.round(FpsBoostRuntime.particleSkipChance * 100), clouds, particles);

        // Records the clamped value, so tick compares future targets against what was actually
        // used.
        FpsBoostConfig.appliedBoost = pct;
        FpsBoostConfig.save();
    }

    /**
     * Returns a string such as "label · 40% · RD 8". An applied value of -1 shows as 0%, and the
     * RD part is omitted if the read fails or gives 0 or less.
     */
    public static String statusLabel() {
        if (!FeatureConfig.fpsBoost) return "OFF";
        String mode = FpsBoostConfig.mode.label;
        int boost = Math.max(0, FpsBoostConfig.appliedBoost);
        Minecraft mc = Minecraft.getInstance();
        int rd = -1;
        try {
            if (mc != null && mc.options != null) {
                rd = mc.options.renderDistance().get();
            }
        } catch (Throwable ignored) {
        }
        return mode + " · " + boost + "%" + (rd > 0 ? " · RD " + rd : "");
    }

    /**
     * Catches any throwable from a single write so the caller moves on; the tag names the setting
     * in the log.
     */
    private static void trySet(String tag, Runnable runnable) {
        try {
            runnable.run();
        } catch (Throwable t) {
            if (failLogs < 12) {
                failLogs++;
                NovaConstants.LOGGER.warn("FPS Boost set failed ({}): {}", tag, t.toString());
            }
        }
    }

    /**
     * Returns the fallback on any throwable raised inside the supplier, including a null
     * dereference.
     */
    private static <T> T safeGet(Supplier<T> supplier, T fallback) {
        try {
            return supplier.get();
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    /**
     * The three parsers compare lowercase names and fall back to the fancy or full setting on null
     * or unknown text. parseClouds also accepts "false", and parseParticles accepts both short
     * names and names ending in _particles.
     */
    private static GraphicsPreset parseGraphics(String name) {
        if (name == null) return GraphicsPreset.FANCY;
        return switch (name.toLowerCase()) {
            case "fast" -> GraphicsPreset.FAST;
            case "fabulous" -> GraphicsPreset.FABULOUS;
            case "custom" -> GraphicsPreset.CUSTOM;
            default -> GraphicsPreset.FANCY;
        };
    }

    private static CloudStatus parseClouds(String name) {
        if (name == null) return CloudStatus.FANCY;
        return switch (name.toLowerCase()) {
            case "off", "false" -> CloudStatus.OFF;
            case "fast" -> CloudStatus.FAST;
            default -> CloudStatus.FANCY;
        };
    }

    private static ParticleStatus parseParticles(String name) {
        if (name == null) return ParticleStatus.ALL;
        return switch (name.toLowerCase()) {
            case "decreased", "decreased_particles" -> ParticleStatus.DECREASED;
            case "minimal", "minimal_particles" -> ParticleStatus.MINIMAL;
            default -> ParticleStatus.ALL;
        };
    }
}
