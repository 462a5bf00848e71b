/*
 * Holds the FPS boost settings: a preset mode, an editable FPS-to-boost curve for the custom mode
 * and a snapshot of baseline game settings, all persisted to their own JSON file in the loader's
 * config directory. targetBoost turns a current FPS into a boost percent, using a preset's fixed
 * value or linear interpolation along the curve. setMode and the three curve editors return
 * appliedBoost to -1 and save at once, and the curve editors clamp and keep points sorted by FPS.
 * The static initializer fills the default curve, and neither load nor removeCurvePoint leaves it
 * empty.
 */
package com.tornemex.features;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tornemex.NovaConstants;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.util.Mth;

public final class FpsBoostConfig {
	/**
	 * Pretty printing makes this file multi-line, unlike the compact feature flags file.
	 */
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	private static final Path PATH = FabricLoader.getInstance().getConfigDir().resolve("nova-fps-boost.json");

	/**
	 * Presets carry a fixed boost percent; CUSTOM's -1 is never used as a boost because
	 * targetBoost sends CUSTOM to the curve. save writes and load parses the constant names, not
	 * the labels.
	 */
	public enum Mode {
		LOW("Low", 32),
		MEDIUM("Medium", 62),
		HIGH("High", 100),
		CUSTOM("Custom", -1);

		public final String label;
		public final int fixedBoost;

		Mode(String label, int fixedBoost) {
			this.label = label;
			this.fixedBoost = fixedBoost;
		}
	}

	/**
	 * Construction does no range checks; the code here passes each point through clamped before
	 * storing it.
	 */
	public record CurvePoint(int fps, int boost) {
		public CurvePoint clamped() {
			// FPS is kept in 0..240 and boost in 0..100, so (300, -5) becomes (240, 0).
			return new CurvePoint(Mth.clamp(fps, 0, 240), Mth.clamp(boost, 0, 100));
		}
	}

	/** Preset controlling how aggressive FPS boost is. */
	public static Mode mode = Mode.MEDIUM;

	/** Sorted FPS→boost curve for {@link Mode#CUSTOM}. */
	public static final List<CurvePoint> customCurve = new ArrayList<>();

	/** Smoothed recent FPS. */
	public static float smoothedFps = 60f;

	/** Last applied boost percent (0–100), or -1 when none has been applied. */
	public static int appliedBoost = -1;

	// Baseline settings
	public static boolean hasBaseline;
	/**
	 * These initial values are only fallbacks for keys the file lacks; load and save carry each
	 * under a JSON key equal to its field name.
	 */
	public static int baseRenderDistance = 12;
	public static int baseSimulationDistance = 8;
	public static double baseEntityDistance = 1.0;
	public static String baseGraphics = "fancy";
	public static String baseClouds = "fancy";
	public static String baseParticles = "all";
	public static boolean baseAo = true;
	public static boolean baseEntityShadows = true;
	public static int baseBiomeBlend = 2;
	public static int baseMipmap = 4;
	public static boolean baseCutoutLeaves = true;
	public static boolean baseVignette = true;
	public static boolean baseImprovedTransparency = true;
	public static int baseWeatherRadius = 10;
	public static int baseCloudRange = 128;
	public static double baseScreenEffect = 1.0;
	public static boolean baseBobView = true;
	public static double baseChunkFade = 0.0;
	public static boolean baseVsync = false;
	public static int baseFramerateLimit = 120;

	static {
		// Runs once at class initialisation, so the seven default points exist even when load
		// finds no curve or is never called.
		resetCurveDefaults();
	}

	private FpsBoostConfig() {
	}

	/**
	 * Adds points in ascending FPS order, so the list is sorted without sortCurve; it neither
	 * saves nor touches appliedBoost.
	 */
	public static void resetCurveDefaults() {
		customCurve.clear();
		customCurve.add(new CurvePoint(0, 100));
		customCurve.add(new CurvePoint(25, 90));
		customCurve.add(new CurvePoint(40, 55));
		customCurve.add(new CurvePoint(55, 25));
		customCurve.add(new CurvePoint(75, 5));
		customCurve.add(new CurvePoint(100, 0));
		customCurve.add(new CurvePoint(140, 0));
	}

	public static void load() {
		if (!Files.exists(PATH)) {
			// With no file, the current in-memory values, including the default curve, are written
			// out and nothing is read.
			save();
			return;
		}
		try {
			String json = Files.readString(PATH);
			JsonObject obj = GSON.fromJson(json, JsonObject.class);
			if (obj == null) {
				return;
			}
			// valueOf expects the constant name as save writes it, such as CUSTOM rather than
			// Custom; any other string falls back to MEDIUM.
			if (obj.has("mode") && !obj.get("mode").isJsonNull()) {
				try {
					mode = Mode.valueOf(obj.get("mode").getAsString());
				} catch (IllegalArgumentException ignored) {
					mode = Mode.MEDIUM;
				}
			}
			// Only a JSON array replaces the curve; a missing or non-array value keeps the current
			// points.
			if (obj.has("curve") && obj.get("curve").isJsonArray()) {
				customCurve.clear();
				for (JsonElement el : obj.getAsJsonArray("curve")) {
					if (!el.isJsonObject()) {
						continue;
					}
					JsonObject p = el.getAsJsonObject();
					// A point without fps lands at 60 and one without boost at 0, both before
					// clamping.
					int fps = p.has("fps") ? p.get("fps").getAsInt() : 60;
					int boost = p.has("boost") ? p.get("boost").getAsInt() : 0;
					customCurve.add(new CurvePoint(fps, boost).clamped());
				}
				// An array with no usable entries would leave the curve empty, so the defaults are
				// restored instead.
				if (customCurve.isEmpty()) {
					resetCurveDefaults();
				}
				// Sorting here lets a hand-edited file list points in any order and still
				// interpolate correctly.
				sortCurve();
			}
			// Unlike the other keys, hasBaseline and appliedBoost fall back to fixed values, false
			// and -1, rather than to what is in memory.
			hasBaseline = getBool(obj, "hasBaseline", false);
			baseRenderDistance = getInt(obj, "baseRenderDistance", baseRenderDistance);
			baseSimulationDistance = getInt(obj, "baseSimulationDistance", baseSimulationDistance);
			baseEntityDistance = getDouble(obj, "baseEntityDistance", baseEntityDistance);
			baseGraphics = getStr(obj, "baseGraphics", baseGraphics);
			baseClouds = getStr(obj, "baseClouds", baseClouds);
			baseParticles = getStr(obj, "baseParticles", baseParticles);
			baseAo = getBool(obj, "baseAo", baseAo);
			baseEntityShadows = getBool(obj, "baseEntityShadows", baseEntityShadows);
			baseBiomeBlend = getInt(obj, "baseBiomeBlend", baseBiomeBlend);
			baseMipmap = getInt(obj, "baseMipmap", baseMipmap);
			baseCutoutLeaves = getBool(obj, "baseCutoutLeaves", baseCutoutLeaves);
			baseVignette = getBool(obj, "baseVignette", baseVignette);
			baseImprovedTransparency = getBool(obj, "baseImprovedTransparency", baseImprovedTransparency);
			baseWeatherRadius = getInt(obj, "baseWeatherRadius", baseWeatherRadius);
			baseCloudRange = getInt(obj, "baseCloudRange", baseCloudRange);
			baseScreenEffect = getDouble(obj, "baseScreenEffect", baseScreenEffect);
			baseBobView = getBool(obj, "baseBobView", baseBobView);
			baseChunkFade = getDouble(obj, "baseChunkFade", baseChunkFade);
			baseVsync = getBool(obj, "baseVsync", baseVsync);
			baseFramerateLimit = getInt(obj, "baseFramerateLimit", baseFramerateLimit);
			appliedBoost = getInt(obj, "appliedBoost", -1);
		} catch (Exception e) {
			// A failure partway through leaves earlier fields updated and later ones unchanged,
			// and is only logged.
			NovaConstants.LOGGER.warn("Failed to load nova-fps-boost.json", e);
		}
	}

	public static void save() {
		// Sorting first means the file always lists points by ascending FPS.
		sortCurve();
		JsonObject obj = new JsonObject();
		obj.addProperty("mode", mode.name());
		JsonArray curve = new JsonArray();
		for (CurvePoint p : customCurve) {
			JsonObject pe = new JsonObject();
			pe.addProperty("fps", p.fps());
			pe.addProperty("boost", p.boost());
			curve.add(pe);
		}
		obj.add("curve", curve);
		obj.addProperty("hasBaseline", hasBaseline);
		obj.addProperty("baseRenderDistance", baseRenderDistance);
		obj.addProperty("baseSimulationDistance", baseSimulationDistance);
		obj.addProperty("baseEntityDistance", baseEntityDistance);
		obj.addProperty("baseGraphics", baseGraphics);
		obj.addProperty("baseClouds", baseClouds);
		obj.addProperty("baseParticles", baseParticles);
		obj.addProperty("baseAo", baseAo);
		obj.addProperty("baseEntityShadows", baseEntityShadows);
		obj.addProperty("baseBiomeBlend", baseBiomeBlend);
		obj.addProperty("baseMipmap", baseMipmap);
		obj.addProperty("baseCutoutLeaves", baseCutoutLeaves);
		obj.addProperty("baseVignette", baseVignette);
		obj.addProperty("baseImprovedTransparency", baseImprovedTransparency);
		obj.addProperty("baseWeatherRadius", baseWeatherRadius);
		obj.addProperty("baseCloudRange", baseCloudRange);
		obj.addProperty("baseScreenEffect", baseScreenEffect);
		obj.addProperty("baseBobView", baseBobView);
		obj.addProperty("baseChunkFade", baseChunkFade);
		obj.addProperty("baseVsync", baseVsync);
		obj.addProperty("baseFramerateLimit", baseFramerateLimit);
		obj.addProperty("appliedBoost", appliedBoost);
		try {
			Files.writeString(PATH, GSON.toJson(obj));
		} catch (IOException e) {
			NovaConstants.LOGGER.warn("Failed to save nova-fps-boost.json", e);
		}
	}

	public static void sortCurve() {
		// List.sort is stable, so points sharing an FPS keep their relative order.
		customCurve.sort(Comparator.comparingInt(CurvePoint::fps));
	}

	/** Interpolate desired boost % for current FPS using the custom curve. */
	public static int sampleBoostForFps(float fps) {
		if (customCurve.isEmpty()) {
			return 0;
		}
		sortCurve();
		// Outside the curve the end values are held: with the default curve, 0 FPS or lower gives
		// 100 and 140 or higher gives 0.
		if (fps <= customCurve.get(0).fps()) {
			return customCurve.get(0).boost();
		}
		CurvePoint last = customCurve.get(customCurve.size() - 1);
		if (fps >= last.fps()) {
			return last.boost();
		}
		// Finds the segment containing fps and interpolates linearly; with the default curve at
		// 47.5 FPS the segment is (40, 55) to (55, 25), t = 7.5 / 15 = 0.5, and lerp gives 55 +
		// 0.5 * (25 - 55) = 40.
		for (int i = 0; i < customCurve.size() - 1; i++) {
			CurvePoint a = customCurve.get(i);
			CurvePoint b = customCurve.get(i + 1);
			if (fps >= a.fps()
					&& fps <= b.fps()) {
				// Two points with the same FPS would divide by zero, so t is 0 and the first
				// point's boost is used.
				float t = b.fps() == a.fps()
						? 0f
						: (fps - a.fps()) / (float) (b.fps() - a.fps());
				return Mth.clamp(Math.round(Mth.lerp(t, a.boost(), b.boost())), 0, 100);
			}
		}
		return last.boost();
	}

	/**
	 * Presets ignore fps, so HIGH always gives 100 and LOW 32; only CUSTOM depends on the value
	 * passed.
	 */
	public static int targetBoost(float fps) {
		if (mode == Mode.CUSTOM) {
			return sampleBoostForFps(fps);
		}
		return Mth.clamp(mode.fixedBoost, 0, 100);
	}

	/**
	 * Ignores null; otherwise stores the mode, returns appliedBoost to -1 and saves immediately.
	 */
	public static void setMode(Mode m) {
		if (m == null) {
			return;
		}
		mode = m;
		appliedBoost = -1;
		save();
	}

	/**
	 * The index refers to the current sorted order, and the point may move after sorting: setting
	 * index 2 of the default curve to 120 FPS leaves it at index 5, between 100 and 140.
	 */
	public static void setCurvePoint(int index, int fps, int boost) {
		if (index < 0 || index >= customCurve.size()) {
			return;
		}
		customCurve.set(index, new CurvePoint(fps, boost).clamped());
		sortCurve();
		appliedBoost = -1;
		save();
	}

	/**
	 * Points with an FPS already on the curve are accepted; nothing merges them.
	 */
	public static void addCurvePoint(int fps, int boost) {
		customCurve.add(new CurvePoint(fps, boost).clamped());
		sortCurve();
		appliedBoost = -1;
		save();
	}

	public static void removeCurvePoint(int index) {
		// Refuses to drop below two points, the fewest that form a segment; removal keeps the
		// remaining order, so no re-sort is needed before save.
		if (customCurve.size() <= 2) {
			return;
		}
		if (index < 0 || index >= customCurve.size()) {
			return;
		}
		customCurve.remove(index);
		appliedBoost = -1;
		save();
	}

	/**
	 * The four readers share one rule: a missing key or JSON null returns the default, anything
	 * else is converted by Gson and may throw into the catch in load.
	 */
	private static boolean getBool(JsonObject o, String k, boolean d) {
		return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsBoolean() : d;
	}

	private static int getInt(JsonObject o, String k, int d) {
		return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsInt() : d;
	}

	private static double getDouble(JsonObject o, String k, double d) {
		return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsDouble() : d;
	}

	private static String getStr(JsonObject o, String k, String d) {
		return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : d;
	}
}
