/*
 * Spawns client-side particles around the local player for each cosmetic slot set in
 * CosmeticConfig. Each tick() call returns early when there is no player or world, when the game
 * is paused, or when every slot is empty or hidden. Otherwise it hands the player position and
 * body yaw to one spawner per slot. Each spawner picks a particle type from the slot's string and
 * places it relative to the player. A single static counter, advanced once per call, paces every
 * effect through modulo checks, so how often each effect fires is measured in calls.
 */
package com.tornemex.cosmetics;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.world.phys.Vec3;

/**
 * Draws equipped cosmetics as particle layers.
 */
public class CosmeticRenderer {
    /**
     * Shared phase counter for every effect; it is read both before and after the increment in
     * tick(), and after about 2.1 billion calls it overflows to negative values, where the modulo
     * checks still hit zero on the same multiples.
     */
    private static int tick = 0;

    public static void tick() {
        try {
        // The whole body sits inside a try that swallows any Throwable.
        Minecraft client = Minecraft.getInstance();
        if (client == null || client.player == null || client.level == null) return;
        // Skip particle work while the game is paused (ESC menu, etc.)
        if (client.isPaused()) return;
        if (client.screen != null && client.screen.isPauseScreen()) return;
        // Every spawner below goes through particleEngine, so nothing can be drawn without it.
        if (client.particleEngine == null) return;

        // Reload config from disk every ~10 ticks so manual edits + external writes apply
        if (tick % 10 == 0) CosmeticConfig.reloadIfChanged();
        // The reload check reads the counter before this increment, so the first call (tick 0)
        // always reloads, and so does every tenth call after it.
        tick++;

        // The config fields are read after the possible reload above, so a change picked up on
        // this call is drawn on the same call.
        boolean any = CosmeticConfig.hasAnyNonCape()
                || CosmeticConfig.particleTrail != null
                || CosmeticConfig.cape != null;
        if (!any || CosmeticConfig.hideCosmetics) return;

        double x = client.player.getX();
        double y = client.player.getY();
        double z = client.player.getZ();
        // Follow body yaw, not head — cosmetics wrap the whole player
        float bodyYaw = client.player.yBodyRot;
        // Wings, gloves, boots and weapon use this angle to place particles to the player's sides;
        // cape, trail, aura and hat ignore it.
        double yawRad = Math.toRadians(bodyYaw);

        // Cape: minimal sparkle around the upper body
        if (CosmeticConfig.cape != null && tick % 8 == 0) {
            // Every eighth call, spawns one rising sparkle within ±0.15 blocks of the player's
            // centre in x and z, and 1.2 to 1.4 blocks above the feet.
            client.particleEngine.createParticle(ParticleTypes.END_ROD,
                    x + (Math.random() - 0.5) * 0.3,
                    y + 1.2 + Math.random() * 0.2,
                    z + (Math.random() - 0.5) * 0.3,
                    0, 0.01, 0);
        }

        if (CosmeticConfig.particleTrail != null) spawnTrail(client, x, y, z);

        if (CosmeticConfig.aura != null && tick % 2 == 0) {
            spawnAura(client, x, y, z, tick);
        }

        if (CosmeticConfig.hat != null) {
            // Sits 0.15 above the bounding-box top, so the accent follows the player's current
            // height.
            spawnHatAccent(client, x, y + client.player.getBbHeight() + 0.15, z, tick);
        }

        if (CosmeticConfig.wings != null) {
            spawnWingsAccent(client, x, y + 1.1, z, yawRad, tick);
        }

        if (CosmeticConfig.gloves != null) {
            spawnLimbAccent(client, x, y + 0.95, z, yawRad, 0.55, CosmeticConfig.gloves, tick);
        }

        if (CosmeticConfig.boots != null) {
            // The +7 shifts the boots' phase by one against the gloves' modulo-3 gate: at tick 2
            // the gloves skip (2%3=2) but the boots fire (9%3=0).
            spawnLimbAccent(client, x, y + 0.12, z, yawRad, 0.28, CosmeticConfig.boots, tick + 7);
            // Rocket and lava boots: tiny flame puff at feet
            if ("rocket".equals(CosmeticConfig.boots) || "lava".equals(CosmeticConfig.boots)) {
                if (tick % 2 == 0) {
                    // Falls slightly (vy -0.02) from just above the feet on even calls.
                    client.particleEngine.createParticle(ParticleTypes.FLAME,
                            x, y + 0.05, z, 0, -0.02, 0);
                }
            }
        }

        if (CosmeticConfig.weapon != null) {
            // Slight stationary effect at hand height (approximate)
            spawnWeaponAura(client, x, y + 1.0, z, yawRad, tick);
        }
        } catch (Throwable t) {
            // Client-only visual — never crash the tick
        }
    }

    private static void spawnTrail(Minecraft client, double x, double y, double z) {
        // Fires on one call in four; any name not listed below falls back to END_ROD.
        if (tick % 4 != 0) return;
        ParticleOptions particle = switch (CosmeticConfig.particleTrail) {
            case "hearts"  -> ParticleTypes.HEART;
            case "flames"  -> ParticleTypes.SOUL_FIRE_FLAME;
            case "snow"    -> ParticleTypes.SNOWFLAKE;
            case "enchant" -> ParticleTypes.ENCHANT;
            case "portal"  -> ParticleTypes.PORTAL;
            default        -> ParticleTypes.END_ROD;
        };
        // Two puffs near the feet, mirrored around a random jitter
        double jx = (Math.random() - 0.5) * 0.25;
        double jz = (Math.random() - 0.5) * 0.25;
        // The second puff uses the negated jitter, so the two sit on opposite sides of the feet,
        // the second 0.2 higher.
        client.particleEngine.createParticle(particle, x + jx, y + 0.15, z + jz, 0, 0.03, 0);
        if (tick % 4 == 0) {
            client.particleEngine.createParticle(particle, x - jx, y + 0.35, z - jz, 0, 0.02, 0);
        }
    }

    private static void spawnAura(Minecraft client, double x, double y, double z, int tick) {
        if (tick % 2 != 0) return;
        ParticleOptions particle = switch (CosmeticConfig.aura) {
            case "holy"      -> ParticleTypes.END_ROD;
            case "void"      -> ParticleTypes.SMOKE;
            case "electric"  -> ParticleTypes.ELECTRIC_SPARK;
            case "rainbow"   -> ParticleTypes.FIREWORK;
            case "blood"     -> ParticleTypes.CRIMSON_SPORE;
            case "celestial" -> ParticleTypes.GLOW;
            case "nature"    -> ParticleTypes.HAPPY_VILLAGER;
            case "frost"     -> ParticleTypes.SNOWFLAKE;
            default          -> ParticleTypes.END_ROD;
        };
        // The two points are π apart, so they circle on opposite sides of the player. At tick 10
        // the angles are 1.5 and 1.5+π, and the radius is 0.9+sin(0.8)·0.12 ≈ 0.986 blocks.
        int points = 2;
        for (int i = 0; i < points; i++) {
            double angle = (tick * 0.15) + (i * Math.PI);
            double radius = 0.9 + Math.sin(tick * 0.08) * 0.12;
            double px = x + Math.cos(angle) * radius;
            double pz = z + Math.sin(angle) * radius;
            // Doubling the angle makes each point bob up and down twice per orbit, by ±0.2 around
            // a height of 0.85.
            double py = y + 0.85 + Math.sin((angle * 2) + tick * 0.05) * 0.2;
            client.particleEngine.createParticle(particle, px, py, pz, 0, 0.015, 0);
        }
    }

    private static void spawnHatAccent(Minecraft client, double x, double y, double z, int tick) {
        if (tick % 3 != 0) return;
        ParticleOptions particle = switch (CosmeticConfig.hat) {
            case "halo"      -> ParticleTypes.END_ROD;
            case "horns"     -> ParticleTypes.SOUL_FIRE_FLAME;
            case "wizard"    -> ParticleTypes.ENCHANT;
            case "pirate"    -> ParticleTypes.SMOKE;
            case "crown"     -> ParticleTypes.FIREWORK;
            case "astronaut" -> ParticleTypes.CLOUD;
            default          -> ParticleTypes.END_ROD;
        };
        double jx = (Math.random() - 0.5) * 0.2;
        double jz = (Math.random() - 0.5) * 0.2;
        client.particleEngine.createParticle(particle, x + jx, y, z + jz, 0, 0.02, 0);
    }

    private static void spawnWingsAccent(Minecraft client, double x, double y, double z,
                                         double yawRad, int tick) {
        if (tick % 2 != 0) return;
        ParticleOptions particle = switch (CosmeticConfig.wings) {
            case "demon", "void"       -> ParticleTypes.SOUL_FIRE_FLAME;
            case "dragon", "phoenix"   -> ParticleTypes.FLAME;
            case "butterfly"           -> ParticleTypes.FIREWORK;
            case "mechanical"          -> ParticleTypes.ELECTRIC_SPARK;
            default                    -> ParticleTypes.CLOUD;
        };
        double spread = 0.7;
        // (bx, bz) is the facing direction under Minecraft's yaw convention (yaw 0 faces +z); the
        // lines below subtract 0.15 of it, which moves both wing points behind the body.
        double bx = -Math.sin(yawRad);
        double bz = Math.cos(yawRad);
        // (cos, sin) is perpendicular to the facing direction. At yaw 0 the wings land at x∓0.7,
        // z−0.15.
        double lx = x - Math.cos(yawRad) * spread - bx * 0.15;
        double lz = z - Math.sin(yawRad) * spread - bz * 0.15;
        double rx = x + Math.cos(yawRad) * spread - bx * 0.15;
        double rz = z + Math.sin(yawRad) * spread - bz * 0.15;
        client.particleEngine.createParticle(particle, lx, y, lz, 0, 0.015, 0);
        client.particleEngine.createParticle(particle, rx, y, rz, 0, 0.015, 0);
    }

    private static void spawnLimbAccent(Minecraft client, double x, double y, double z,
                                         double yawRad, double side, String style, int tick) {
        if (tick % 3 != 0) return;
        ParticleOptions particle = switch (style) {
            case "flame", "inferno", "rocket", "lava" -> ParticleTypes.FLAME;
            case "ice", "frost", "crystal" -> ParticleTypes.SNOWFLAKE;
            case "shadow", "void" -> ParticleTypes.SMOKE;
            case "neon", "galaxy" -> ParticleTypes.END_ROD;
            case "boxing" -> ParticleTypes.CRIT;
            default -> ParticleTypes.CRIT;
        };
        // Same sideways axis as the wings, but with no backward offset; side sets the half-width,
        // 0.55 for hands and 0.28 for feet.
        double lx = x - Math.cos(yawRad) * side;
        double lz = z - Math.sin(yawRad) * side;
        double rx = x + Math.cos(yawRad) * side;
        double rz = z + Math.sin(yawRad) * side;
        client.particleEngine.createParticle(particle, lx, y, lz, 0, 0.01, 0);
        client.particleEngine.createParticle(particle, rx, y, rz, 0, 0.01, 0);
    }

    private static void spawnWeaponAura(Minecraft client, double x, double y, double z,
                                        double yawRad, int tick) {
        if (tick % 3 != 0) return;
        ParticleOptions particle = switch (CosmeticConfig.weapon) {
            case "sword_neon", "sword_diamond" -> ParticleTypes.END_ROD;
            case "axe_battle", "axe_crystal"   -> ParticleTypes.CRIT;
            case "scythe_void", "scythe_soul" -> ParticleTypes.SOUL;
            default                            -> ParticleTypes.SWEEP_ATTACK;
        };
        // Only one side gets an effect: the +cos/+sin side, 0.55 out at hand height.
        Vec3 side = new Vec3(Math.cos(yawRad), 0, Math.sin(yawRad)).scale(0.55);
        double px = x + side.x;
        double pz = z + side.z;
        client.particleEngine.createParticle(particle, px, y, pz, 0, 0.02, 0);
    }
}
