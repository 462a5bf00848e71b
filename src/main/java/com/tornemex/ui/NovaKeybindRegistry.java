/*
 * Registers the client's key mappings under one category and turns their presses into actions on
 * each client tick. register fills two insertion-ordered maps that share ids: ENTRIES holds each
 * binding's description and MAPPINGS holds its live KeyMapping. tick and the lookups find nothing
 * until register has run. tick first drains the queued clicks of the dedicated bindings, then
 * flips the FeatureConfig setting of each remaining TOGGLE entry. setKeyFromEvent and clearKey
 * rebind keys and save the options right away.
 */
package com.tornemex.ui;

import com.mojang.blaze3d.platform.InputConstants;
import com.tornemex.features.CameraFeatures;
import com.tornemex.features.FeatureConfig;
import com.tornemex.features.FullbrightHelper;
import com.tornemex.features.MovementToggles;
import com.tornemex.features.WaypointManager;
import com.tornemex.features.ZoomHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.resources.Identifier;

public final class NovaKeybindRegistry {
    /**
     * Created in register before any add call, because each new KeyMapping is filed under it.
     */
    private static KeyMapping.Category category;

    /**
     * Decides how tick treats a binding. Only TOGGLE has a generic path; HOLD bindings are polled
     * through isHeld, and the other kinds are handled by id.
     */
    public enum Kind {
        OPEN_SCREEN,
        HOLD,
        TOGGLE,
        TOGGLE_SPRINT_LATCH,
        ACTION
    }

    /**
     * A defaultKey of -1 means unbound. featureKey names the FeatureConfig setting the binding
     * affects and is null for screen openers.
     */
    public record Entry(String id, String translationKey, Kind kind, int defaultKey, String featureKey) {}

    /**
     * Insertion order keeps allEntries in the same order as the registration calls below.
     */
    private static final Map<String, Entry> ENTRIES = new LinkedHashMap<>();
    private static final Map<String, KeyMapping> MAPPINGS = new LinkedHashMap<>();

    private NovaKeybindRegistry() {}

    public static void register() {
        category = new KeyMapping.Category(Identifier.fromNamespaceAndPath("nova-client", "nova-client"));
        // Built-in entries (-1 = not bound)
        add("open_mods", "key.nova-client.open_mods", Kind.OPEN_SCREEN, InputConstants.KEY_RSHIFT, null);
        add("edit_hud", "key.nova-client.edit_hud", Kind.OPEN_SCREEN, InputConstants.KEY_H, null);
        add("zoom", "key.nova-client.zoom", Kind.HOLD, InputConstants.KEY_C, "zoom");
        add("free_look", "key.nova-client.free_look", Kind.HOLD, InputConstants.KEY_LALT, "freeLook");
        add("fullbright", "key.nova-client.fullbright", Kind.TOGGLE, InputConstants.KEY_B, "fullbright");
        add("perspective", "key.nova-client.perspective", Kind.TOGGLE, InputConstants.KEY_F6, "perspective");
        add("toggle_sprint", "key.nova-client.toggle_sprint", Kind.TOGGLE_SPRINT_LATCH, InputConstants.KEY_G, "toggleSprint");
        // Waypoint utilities
        add("waypoint_add", "key.nova-client.waypoint_add", Kind.ACTION, InputConstants.KEY_P, "waypoints");
        add("waypoint_remove", "key.nova-client.waypoint_remove", Kind.ACTION, InputConstants.KEY_O, "waypoints");
        add("waypoint_remove_last", "key.nova-client.waypoint_remove_last", Kind.ACTION, -1, "waypoints");
        add("waypoint_clear", "key.nova-client.waypoint_clear", Kind.ACTION, -1, "waypoints");

        // Per-feature toggle hooks (default not bound — press to toggle the module)
        addToggle("hitColor", -1);
        addToggle("customCrosshair", -1);
        addToggle("fogCustomizer", -1);
        addToggle("blockOutline", -1);
        addToggle("waypoints", -1);
        addToggle("motionBlur", -1);
        addToggle("hitboxes", -1);
        addToggle("minimap", -1);
        addToggle("fps", -1);
        addToggle("coordinates", -1);
        addToggle("keystrokes", -1);
        addToggle("cps", -1);
        addToggle("oreHighlighter", -1);
        addToggle("scoreboard", -1);
        addToggle("potionHud", -1);
        addToggle("armorHud", -1);
        addToggle("pingDisplay", -1);
        addToggle("timeDisplay", -1);
        addToggle("directionHud", -1);
        addToggle("lowFire", -1);
        addToggle("noHurtCam", -1);
        addToggle("staticFov", -1);
        addToggle("toggleSneak", -1);
        addToggle("autoGG", -1);
        addToggle("chatMentions", -1);
        addToggle("itemPhysics", -1);
        addToggle("particleMultiplier", -1);
        addToggle("fpsBoost", -1);
        addToggle("itemTooltips", -1);
    }

    /**
     * Registers the mapping as a keyboard key through Fabric and stores the description and the
     * live mapping under the same id.
     */
    private static void add(String id, String translationKey, Kind kind, int defaultKey, String featureKey) {
        Entry entry = new Entry(id, translationKey, kind, defaultKey, featureKey);
        ENTRIES.put(id, entry);
        KeyMapping km = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                translationKey, InputConstants.Type.KEYSYM, defaultKey, category));
        MAPPINGS.put(id, km);
    }

    private static void addToggle(String featureKey, int defaultKey) {
        String id = "toggle_" + featureKey;
        add(id, "key.nova-client.toggle." + featureKey, Kind.TOGGLE, defaultKey, featureKey);
    }

    public static List<Entry> allEntries() {
        // Returns a copy, so callers cannot change the registry through the list.
        return new ArrayList<>(ENTRIES.values());
    }

    public static Entry get(String id) {
        return ENTRIES.get(id);
    }

    public static KeyMapping mapping(String id) {
        return MAPPINGS.get(id);
    }

    /**
     * Reads the current down state without consuming queued clicks. It returns false for an
     * unknown id.
     */
    public static boolean isHeld(String id) {
        KeyMapping km = MAPPINGS.get(id);
        return km != null && km.isDown();
    }

    public static void setKeyFromEvent(String id, KeyEvent event) {
        KeyMapping km = MAPPINGS.get(id);
        if (km == null) return;
        km.setKey(InputConstants.getKey(event));
        saveKeys();
    }

    public static void clearKey(String id) {
        KeyMapping km = MAPPINGS.get(id);
        if (km == null) return;
        km.setKey(InputConstants.UNKNOWN);
        saveKeys();
    }

    /** As the game's own controls screen does: rebuilds the key table and keeps the keys in options.txt. */
    private static void saveKeys() {
        KeyMapping.resetMapping();
        Minecraft.getInstance().options.save();
    }

    public static void tick(Minecraft client) {
        if (client == null) return;
        // Each while loop drains every click queued since the last tick. A click is consumed even
        // when its condition fails, so it cannot fire later.
        while (consume("open_mods")) {
            if (client.screen == null) {
                client.setScreen(new NovaModsScreen(null));
            }
        }
        while (consume("edit_hud")) {
            // The HUD editor opens from in-game or from the mods screen, and the current screen
            // becomes its parent so leaving the editor returns there.
            if (client.screen == null || client.screen instanceof NovaModsScreen) {
                client.setScreen(new NovaHudEditScreen(client.screen));
            }
        }
        while (consume("fullbright")) {
            FeatureConfig.toggle("fullbright");
            FullbrightHelper.applyNow();
        }
        while (consume("perspective")) {
            FeatureConfig.toggle("perspective");
        }
        // If toggle sprint is already on, a press just flips the latch. If it is off, the press
        // turns the feature on and makes sure the latch is set, so one press both enables the
        // feature and starts sprinting.
        while (consume("toggle_sprint")) {
            if (FeatureConfig.toggleSprint) {
                MovementToggles.flipSprintLatch();
            } else {
                FeatureConfig.toggle("toggleSprint");
                if (!MovementToggles.isSprintLatched()) MovementToggles.flipSprintLatch();
            }
        }
        while (consume("waypoint_add")) {
            // Waypoint actions need a player in a world and no open screen.
            if (client.player != null && client.screen == null) {
                WaypointManager.addHere();
            }
        }
        while (consume("waypoint_remove")) {
            if (client.player != null && client.screen == null) {
                WaypointManager.removeNearest();
            }
        }
        while (consume("waypoint_remove_last")) {
            if (client.player != null && client.screen == null) {
                WaypointManager.removeLast();
            }
        }
        while (consume("waypoint_clear")) {
            if (client.player != null && client.screen == null) {
                WaypointManager.clear();
            }
        }

        // Covers every TOGGLE entry, including all toggle_* hooks. fullbright and perspective are
        // skipped because their own loops above already handled them.
        for (Entry entry : ENTRIES.values()) {
            if (entry.kind() != Kind.TOGGLE) continue;
            if ("fullbright".equals(entry.id()) || "perspective".equals(entry.id())) continue;
            while (consume(entry.id())) {
                // Entries without a feature key still have their clicks drained, but nothing is
                // toggled.
                if (entry.featureKey() == null) continue;
                FeatureConfig.toggle(entry.featureKey());
                afterToggle(entry.featureKey());
            }
        }
    }

    /**
     * Takes at most one queued click per call, and returns false for an unknown id.
     */
    private static boolean consume(String id) {
        KeyMapping km = MAPPINGS.get(id);
        return km != null && km.consumeClick();
    }

    /**
     * Applies the immediate side effects some features need after their flag changes. Other
     * features simply read the new FeatureConfig value.
     */
    private static void afterToggle(String featureKey) {
        switch (featureKey) {
            case "zoom" -> ZoomHelper.apply(FeatureConfig.zoom);
            case "perspective" -> CameraFeatures.onTogglePerspective();
            case "fullbright" -> FullbrightHelper.applyNow();
            default -> { }
        }
    }

    /**
     * Zoom and free look are HOLD bindings, so they are read as live key state rather than as
     * clicks.
     */
    public static boolean isZoomHeld() {
        return isHeld("zoom");
    }

    public static boolean isFreeLookHeld() {
        return isHeld("free_look");
    }
}
