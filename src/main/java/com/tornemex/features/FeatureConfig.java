/*
 * Keeps the on/off state of each client feature in static flags, persists them as one flat JSON
 * object of booleans, and lets callers flip or query a flag by its string key. load reads the
 * file, or writes the defaults when it is absent, then loads the FPS boost settings and applies
 * the zoom flag. toggle flips one flag, runs any side effect tied to it and rewrites the whole
 * file. The key strings must match in load, save, toggle and isEnabled, so adding a feature means
 * touching all four.
 */
package com.tornemex.features;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tornemex.NovaConstants;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Holds only static state, and the private constructor blocks instances, so every caller shares
 * one set of flags.
 */
public final class FeatureConfig {
	/**
	 * Plain Gson without pretty printing, so save writes the object on a single line.
	 */
	private static final Gson GSON = new Gson();
	/**
	 * Resolved once at class initialisation from the Fabric loader's config directory; load and
	 * save both use this one path.
	 */
	private static final Path CONFIG_PATH = FabricLoader.getInstance().getConfigDir().resolve("nova-features.json");

	/**
	 * These initial values are the defaults: save writes them when no file exists yet, and load
	 * keeps the current value for any key the file lacks, so a file written before a feature
	 * existed still loads that feature's default.
	 */
	public static boolean hitboxes = true;
	public static boolean waypoints = true;
	public static boolean minimap = true;
	public static boolean fps = true;
	public static boolean coordinates = true;
	public static boolean keystrokes = true;
	public static boolean cps = true;
	public static boolean fullbright = false;
	public static boolean oreHighlighter = false;
	public static boolean hitColor = true;
	public static boolean customCrosshair = true;
	public static boolean zoom = false;
	public static boolean fogCustomizer = false;
	public static boolean blockOutline = true;
	public static boolean motionBlur = false;
	public static boolean perspective = false;
	public static boolean freeLook = false;
	public static boolean scoreboard = true;
	public static boolean potionHud = true;
	public static boolean armorHud = true;
	public static boolean pingDisplay = true;
	public static boolean timeDisplay = false;
	public static boolean directionHud = false;
	public static boolean lowFire = false;
	public static boolean noHurtCam = false;
	public static boolean staticFov = true;
	public static boolean toggleSprint = false;
	public static boolean toggleSneak = false;
	public static boolean autoGG = false;
	public static boolean chatMentions = true;
	public static boolean itemPhysics = false;
	public static boolean particleMultiplier = false;
	public static boolean fpsBoost = false;
	public static boolean itemTooltips = false;

	private FeatureConfig() {
	}

	public static void load() {
		// A first run has no file, so the defaults are written out and the method returns; the
		// boost settings load and zoom step below are not reached on this path.
		if (!Files.exists(CONFIG_PATH)) {
			save();
			return;
		}
		try {
			String json = Files.readString(CONFIG_PATH);
			JsonObject obj = GSON.fromJson(json, JsonObject.class);
			// Gson returns null for an empty or whitespace-only file; returning here leaves every
			// flag as it was and also skips the boost load and zoom step.
			if (obj == null) {
				return;
			}
			// Each read passes the flag's own current value as the fallback, so a file holding
			// only zoom set to true changes zoom and leaves the other flags as they were.
			hitboxes = getBool(obj, "hitboxes", hitboxes);
			waypoints = getBool(obj, "waypoints", waypoints);
			minimap = getBool(obj, "minimap", minimap);
			fps = getBool(obj, "fps", fps);
			coordinates = getBool(obj, "coordinates", coordinates);
			keystrokes = getBool(obj, "keystrokes", keystrokes);
			cps = getBool(obj, "cps", cps);
			fullbright = getBool(obj, "fullbright", fullbright);
			oreHighlighter = getBool(obj, "oreHighlighter", oreHighlighter);
			hitColor = getBool(obj, "hitColor", hitColor);
			customCrosshair = getBool(obj, "customCrosshair", customCrosshair);
			zoom = getBool(obj, "zoom", zoom);
			fogCustomizer = getBool(obj, "fogCustomizer", fogCustomizer);
			blockOutline = getBool(obj, "blockOutline", blockOutline);
			motionBlur = getBool(obj, "motionBlur", motionBlur);
			perspective = getBool(obj, "perspective", perspective);
			freeLook = getBool(obj, "freeLook", freeLook);
			scoreboard = getBool(obj, "scoreboard", scoreboard);
			potionHud = getBool(obj, "potionHud", potionHud);
			armorHud = getBool(obj, "armorHud", armorHud);
			pingDisplay = getBool(obj, "pingDisplay", pingDisplay);
			timeDisplay = getBool(obj, "timeDisplay", timeDisplay);
			directionHud = getBool(obj, "directionHud", directionHud);
			lowFire = getBool(obj, "lowFire", lowFire);
			noHurtCam = getBool(obj, "noHurtCam", noHurtCam);
			staticFov = getBool(obj, "staticFov", staticFov);
			toggleSprint = getBool(obj, "toggleSprint", toggleSprint);
			toggleSneak = getBool(obj, "toggleSneak", toggleSneak);
			autoGG = getBool(obj, "autoGG", autoGG);
			chatMentions = getBool(obj, "chatMentions", chatMentions);
			itemPhysics = getBool(obj, "itemPhysics", itemPhysics);
			particleMultiplier = getBool(obj, "particleMultiplier", particleMultiplier);
			fpsBoost = getBool(obj, "fpsBoost", fpsBoost);
			itemTooltips = getBool(obj, "itemTooltips", itemTooltips);
			// Runs only after every flag has been read, so the zoom value passed on matches the
			// file; an exception from any read above skips both calls.
			FpsBoostConfig.load();
			ZoomHelper.apply(zoom);
		} catch (Exception e) {
			NovaConstants.LOGGER.warn("Failed to load nova-features.json", e);
		}
	}

	/**
	 * Rebuilds the object from all current flags, so every call writes every key, changed or not.
	 */
	public static void save() {
		JsonObject obj = new JsonObject();
		obj.addProperty("hitboxes", hitboxes);
		obj.addProperty("waypoints", waypoints);
		obj.addProperty("minimap", minimap);
		obj.addProperty("fps", fps);
		obj.addProperty("coordinates", coordinates);
		obj.addProperty("keystrokes", keystrokes);
		obj.addProperty("cps", cps);
		obj.addProperty("fullbright", fullbright);
		obj.addProperty("oreHighlighter", oreHighlighter);
		obj.addProperty("hitColor", hitColor);
		obj.addProperty("customCrosshair", customCrosshair);
		obj.addProperty("zoom", zoom);
		obj.addProperty("fogCustomizer", fogCustomizer);
		obj.addProperty("blockOutline", blockOutline);
		obj.addProperty("motionBlur", motionBlur);
		obj.addProperty("perspective", perspective);
		obj.addProperty("freeLook", freeLook);
		obj.addProperty("scoreboard", scoreboard);
		obj.addProperty("potionHud", potionHud);
		obj.addProperty("armorHud", armorHud);
		obj.addProperty("pingDisplay", pingDisplay);
		obj.addProperty("timeDisplay", timeDisplay);
		obj.addProperty("directionHud", directionHud);
		obj.addProperty("lowFire", lowFire);
		obj.addProperty("noHurtCam", noHurtCam);
		obj.addProperty("staticFov", staticFov);
		obj.addProperty("toggleSprint", toggleSprint);
		obj.addProperty("toggleSneak", toggleSneak);
		obj.addProperty("autoGG", autoGG);
		obj.addProperty("chatMentions", chatMentions);
		obj.addProperty("itemPhysics", itemPhysics);
		obj.addProperty("particleMultiplier", particleMultiplier);
		obj.addProperty("fpsBoost", fpsBoost);
		obj.addProperty("itemTooltips", itemTooltips);
		try {
			// If the write fails the warning is logged and the in-memory flags keep their values
			// even though the file was not updated.
			Files.writeString(CONFIG_PATH, GSON.toJson(obj));
		} catch (IOException e) {
			NovaConstants.LOGGER.warn("Failed to save nova-features.json", e);
		}
	}

	/**
	 * Keys are case-sensitive field names; an unknown key changes nothing and returns before save,
	 * so no write happens. A null key makes the string switch throw NullPointerException.
	 */
	public static void toggle(String key) {
		switch (key) {
			case "hitboxes" -> hitboxes = !hitboxes;
			case "waypoints" -> waypoints = !waypoints;
			case "minimap" -> minimap = !minimap;
			case "fps" -> fps = !fps;
			case "coordinates" -> coordinates = !coordinates;
			case "keystrokes" -> keystrokes = !keystrokes;
			case "cps" -> cps = !cps;
			// The flag is already flipped when its helper runs, so the change takes effect at once
			// rather than at the next load.
			case "fullbright" -> {
				fullbright = !fullbright;
				FullbrightHelper.applyNow();
			}
			case "oreHighlighter" -> oreHighlighter = !oreHighlighter;
			case "hitColor" -> hitColor = !hitColor;
			case "customCrosshair" -> customCrosshair = !customCrosshair;
			case "zoom" -> {
				zoom = !zoom;
				ZoomHelper.apply(zoom);
			}
			case "fogCustomizer" -> fogCustomizer = !fogCustomizer;
			case "blockOutline" -> blockOutline = !blockOutline;
			case "motionBlur" -> motionBlur = !motionBlur;
			case "perspective" -> {
				perspective = !perspective;
				CameraFeatures.onTogglePerspective();
			}
			case "freeLook" -> freeLook = !freeLook;
			case "scoreboard" -> scoreboard = !scoreboard;
			case "potionHud" -> potionHud = !potionHud;
			case "armorHud" -> armorHud = !armorHud;
			case "pingDisplay" -> pingDisplay = !pingDisplay;
			case "timeDisplay" -> timeDisplay = !timeDisplay;
			case "directionHud" -> directionHud = !directionHud;
			case "lowFire" -> lowFire = !lowFire;
			case "noHurtCam" -> noHurtCam = !noHurtCam;
			case "staticFov" -> staticFov = !staticFov;
			// Only switching sprint off calls MovementToggles.reset; switching it on just flips
			// the flag. The sneak case below works the same way.
			case "toggleSprint" -> {
				toggleSprint = !toggleSprint;
				if (!toggleSprint) {
					MovementToggles.reset();
				}
			}
			case "toggleSneak" -> {
				toggleSneak = !toggleSneak;
				if (!toggleSneak) {
					MovementToggles.reset();
				}
			}
			case "autoGG" -> autoGG = !autoGG;
			case "chatMentions" -> chatMentions = !chatMentions;
			case "itemPhysics" -> itemPhysics = !itemPhysics;
			case "particleMultiplier" -> particleMultiplier = !particleMultiplier;
			case "fpsBoost" -> {
				fpsBoost = !fpsBoost;
				FpsBoostHelper.onToggle();
			}
			case "itemTooltips" -> itemTooltips = !itemTooltips;
			default -> {
				return;
			}
		}
		// Reached for every recognised key, so each toggle costs one full rewrite of the file.
		save();
	}

	public static boolean isEnabled(String key) {
		return switch (key) {
			case "hitboxes" -> hitboxes;
			case "waypoints" -> waypoints;
			case "minimap" -> minimap;
			case "fps" -> fps;
			case "coordinates" -> coordinates;
			case "keystrokes" -> keystrokes;
			case "cps" -> cps;
			case "fullbright" -> fullbright;
			case "oreHighlighter" -> oreHighlighter;
			case "hitColor" -> hitColor;
			case "customCrosshair" -> customCrosshair;
			case "zoom" -> zoom;
			case "fogCustomizer" -> fogCustomizer;
			case "blockOutline" -> blockOutline;
			case "motionBlur" -> motionBlur;
			case "perspective" -> perspective;
			case "freeLook" -> freeLook;
			case "scoreboard" -> scoreboard;
			case "potionHud" -> potionHud;
			case "armorHud" -> armorHud;
			case "pingDisplay" -> pingDisplay;
			case "timeDisplay" -> timeDisplay;
			case "directionHud" -> directionHud;
			case "lowFire" -> lowFire;
			case "noHurtCam" -> noHurtCam;
			case "staticFov" -> staticFov;
			case "toggleSprint" -> toggleSprint;
			case "toggleSneak" -> toggleSneak;
			case "autoGG" -> autoGG;
			case "chatMentions" -> chatMentions;
			case "itemPhysics" -> itemPhysics;
			case "particleMultiplier" -> particleMultiplier;
			case "fpsBoost" -> fpsBoost;
			case "itemTooltips" -> itemTooltips;
			// Unknown keys, including a wrong case such as Zoom, read as disabled rather than
			// throwing.
			default -> false;
		};
	}

	/**
	 * A missing key or JSON null yields def; otherwise Gson converts the value, and one it cannot
	 * convert throws into the catch in load.
	 */
	private static boolean getBool(JsonObject obj, String key, boolean def) {
		return obj.has(key) && !obj.get(key).isJsonNull() ? obj.get(key).getAsBoolean() : def;
	}
}
