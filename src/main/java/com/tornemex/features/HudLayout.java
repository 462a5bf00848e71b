/*
 * Keeps HUD element positions as fractions of the GUI-scaled window, plus one HUD scale, in static
 * fields that are saved as a flat JSON object in the loader's config directory. load reads each
 * key, keeps the current value when a key is absent or JSON null, then clamps. If the file does
 * not exist yet, load writes the current values instead. save clamps before writing, so the file
 * holds in-range positions. px and py turn fractions into scaled pixels for drawing, and toFracX
 * and toFracY turn a pointer position back into a fraction within the same 0–0.95 range.
 */
package com.tornemex.features;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tornemex.NovaConstants;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;

/** Fractional HUD positions (0–1 relative to scaled window). */
public final class HudLayout {
	private static final Gson GSON = new Gson();
	private static final Path PATH = FabricLoader.getInstance().getConfigDir().resolve("nova-hud-layout.json");

	/**
	 * Fractions of the scaled window; for example, infoX 0.01 on a 480-wide scaled window gives px
	 * = round(4.8) = 5.
	 */
	public static float infoX = 0.01f;
	public static float infoY = 0.02f;

	public static float cpsX = 0.88f;
	public static float cpsY = 0.70f;

	public static float keystrokesX = 0.88f;
	public static float keystrokesY = 0.76f;

	public static float minimapX = 0.01f;
	public static float minimapY = 0.72f;

	/**
	 * clampAll leaves this alone; only load passes it through NovaUiPrefs.clampHudScale.
	 */
	public static float hudScale = 1.0f;

	/**
	 * Neither save nor load writes or reads this flag, so it resets to false on every start.
	 */
	public static boolean unlocked = false;

	private HudLayout() {
	}

	public static void load() {
		if (!Files.exists(PATH)) {
			save();
			return;
		}
		try {
			JsonObject obj = GSON.fromJson(Files.readString(PATH), JsonObject.class);
			// A document that parses to null leaves every field as it was, and no clamp runs.
			if (obj == null)
				return;
			infoX = getF(obj, "infoX", infoX);
			infoY = getF(obj, "infoY", infoY);
			cpsX = getF(obj, "cpsX", cpsX);
			cpsY = getF(obj, "cpsY", cpsY);
			keystrokesX = getF(obj, "keystrokesX", keystrokesX);
			keystrokesY = getF(obj, "keystrokesY", keystrokesY);
			minimapX = getF(obj, "minimapX", minimapX);
			minimapY = getF(obj, "minimapY", minimapY);
			// Scale goes through the HUD scale clamp, positions through clampAll, so hand-edited
			// values end up in range.
			hudScale = NovaUiPrefs.clampHudScale(getF(obj, "hudScale", hudScale));
			clampAll();
		} catch (Exception e) {
			NovaConstants.LOGGER.warn("Failed to load nova-hud-layout.json", e);
		}
	}

	public static void save() {
		clampAll();
		JsonObject obj = new JsonObject();
		obj.addProperty("infoX", infoX);
		obj.addProperty("infoY", infoY);
		obj.addProperty("cpsX", cpsX);
		obj.addProperty("cpsY", cpsY);
		obj.addProperty("keystrokesX", keystrokesX);
		obj.addProperty("keystrokesY", keystrokesY);
		obj.addProperty("minimapX", minimapX);
		obj.addProperty("minimapY", minimapY);
		obj.addProperty("hudScale", hudScale);
		try {
			Files.writeString(PATH, GSON.toJson(obj));
		} catch (IOException e) {
			NovaConstants.LOGGER.warn("Failed to save nova-hud-layout.json", e);
		}
	}

	/**
	 * The 0.95 upper bound keeps each element's origin at least 5% in from the right and bottom
	 * edges.
	 */
	public static void clampAll() {
		infoX = Mth.clamp(infoX, 0f, 0.95f);
		infoY = Mth.clamp(infoY, 0f, 0.95f);
		cpsX = Mth.clamp(cpsX, 0f, 0.95f);
		cpsY = Mth.clamp(cpsY, 0f, 0.95f);
		keystrokesX = Mth.clamp(keystrokesX, 0f, 0.95f);
		keystrokesY = Mth.clamp(keystrokesY, 0f, 0.95f);
		minimapX = Mth.clamp(minimapX, 0f, 0.95f);
		minimapY = Mth.clamp(minimapY, 0f, 0.95f);
	}

	public static int px(float fracX) {
		Minecraft mc = Minecraft.getInstance();
		return Math.round(fracX * mc.getWindow().getGuiScaledWidth());
	}

	public static int py(float fracY) {
		Minecraft mc = Minecraft.getInstance();
		return Math.round(fracY * mc.getWindow().getGuiScaledHeight());
	}

	public static float toFracX(double screenX) {
		Minecraft mc = Minecraft.getInstance();
		// Math.max(1, ...) avoids dividing by zero when the scaled width reports 0.
		int w = Math.max(1, mc.getWindow().getGuiScaledWidth());
		return Mth.clamp((float) (screenX / w), 0f, 0.95f);
	}

	public static float toFracY(double screenY) {
		Minecraft mc = Minecraft.getInstance();
		int h = Math.max(1, mc.getWindow().getGuiScaledHeight());
		return Mth.clamp((float) (screenY / h), 0f, 0.95f);
	}

	private static float getF(JsonObject obj, String key, float def) {
		// A missing key or JSON null falls back to def; a non-numeric value makes getAsFloat
		// throw, and load's catch handles that.
		return obj.has(key) && !obj.get(key).isJsonNull() ? obj.get(key).getAsFloat() : def;
	}
}
