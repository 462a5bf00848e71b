/*
 * Supplies a fixed one-sentence tooltip for each feature key and can word-wrap it into short lines
 * for display. forKey maps the key to its text, falling back to a generic sentence for any key it
 * does not list. linesForKey calls forKey and then splits the result greedily on spaces, so both
 * methods always agree on the wording.
 */
package com.tornemex.features;

import java.util.ArrayList;
import java.util.List;

public final class FeatureTooltips {
    private FeatureTooltips() {
    }

    /**
     * A null key makes the string switch throw NullPointerException instead of reaching the
     * default branch.
     */
    public static String forKey(String key) {
        return switch (key) {
            case "hitboxes" -> "Draw entity hitbox wireframes for PvP and testing.";
            case "waypoints" -> "Mark places and see distance on the HUD. Keys: P add, O remove nearest (rebindable).";
            case "minimap" -> "Built-in corner map of nearby terrain and entities.";
            case "fps" -> "Show frames-per-second on the HUD.";
            case "coordinates" -> "Show XYZ position (and block coords) on the HUD.";
            case "keystrokes" -> "On-screen WASD / click indicators.";
            case "cps" -> "Show clicks-per-second on the HUD.";
            case "fullbright" -> "See clearly in the dark without night vision particles.";
            case "oreHighlighter" -> "Highlight nearby ores through walls (use sparingly).";
            case "hitColor" -> "Tints hit markers / damage flashes with Horizon colors.";
            case "customCrosshair" -> "Replace the default crosshair. Open gear to customize shape & color.";
            case "zoom" -> "Hold the zoom key (default C) to zoom your view.";
            case "fogCustomizer" -> "Adjust fog distance and density for clarity or atmosphere.";
            case "blockOutline" -> "Highlight the block you are looking at with a clean outline.";
            case "motionBlur" -> "Soft motion blur while moving (can cost FPS).";
            case "perspective" -> "Quick third-person / freelook style camera toggle.";
            case "freeLook" -> "Look around without changing movement direction.";
            case "scoreboard" -> "Keep the sidebar scoreboard visible / styled.";
            case "potionHud" -> "List active potion effects on the HUD.";
            case "armorHud" -> "Show armor value on the HUD.";
            case "pingDisplay" -> "Show your server latency in milliseconds.";
            case "timeDisplay" -> "Show in-game world time on the HUD.";
            case "directionHud" -> "Show facing direction (N/E/S/W) and yaw.";
            case "lowFire" -> "Lower fire overlay so it blocks less of your screen.";
            case "noHurtCam" -> "Disable the screen shake when you take damage.";
            case "staticFov" -> "Stop FOV from changing when sprinting or on Speed.";
            case "toggleSprint" -> "Tap Sprint (or G) once to keep sprinting. Tap again to stop. Walk back cancels.";
            case "toggleSneak" -> "Tap sneak to stay sneaking until you tap again.";
            case "autoGG" -> "Automatically send GG after a game ends (supported servers).";
            case "chatMentions" -> "Highlight your name when mentioned in chat.";
            case "itemPhysics" -> "Dropped items lie flat on the ground and tumble in the air.";
            case "particleMultiplier" -> "Increase or tune particle density.";
            case "fpsBoost" -> "Lower visual quality for higher FPS. Gear: Low / Medium / High / Heavy / Custom.";
            case "itemTooltips" -> "Extra item tooltips: durability, registry ID, stack size, food.";
            default -> "Horizon feature — hover for details when available.";
        };
    }

    /**
     * Short tips come back as an immutable List.of, and wrapped tips come back as a mutable
     * ArrayList, so callers should not modify the result.
     */
    public static List<String> linesForKey(String key) {
        String tip = forKey(key);
        // Texts up to 42 characters skip wrapping entirely, even though wrapped lines are packed
        // to at most 40.
        if (tip.length() <= 42) {
            return List.of(tip);
        }
        List<String> out = new ArrayList<>();
        // Splitting on single spaces assumes the tip text never contains doubled spaces, which
        // would produce empty words.
        String[] words = tip.split(" ");
        StringBuilder line = new StringBuilder();
        for (String w : words) {
            // The +1 counts the joining space. For "Draw entity hitbox wireframes for PvP and
            // testing." the word "and" gives 37+3+1=41, which is over 40, so the lines become
            // "Draw entity hitbox wireframes for PvP" and "and testing.". The length guard stops
            // an empty line being emitted when the first word alone exceeds 40; such a word stays
            // unbroken on its own line.
            if (line.length() + w.length() + 1 > 40 && line.length() > 0) {
                out.add(line.toString());
                line = new StringBuilder(w);
            } else {
                if (line.length() > 0) {
                    line.append(' ');
                }
                line.append(w);
            }
        }
        // Flushes the last partly filled line, which the loop never adds itself.
        if (line.length() > 0) {
            out.add(line.toString());
        }
        return out;
    }
}
