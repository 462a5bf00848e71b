/*
 * Holds the crosshair settings as shared static state and stores them as JSON in the Fabric config
 * directory. The settings are a 15×15 pixel grid, a preset, fill and outline colors, an outline
 * flag, a scale and a hit-color flag. load resets to the cross, then lays the file's values over
 * it; save writes every field, with the grid as rows of '0' and '1'. Preset shapes are drawn into
 * the same grid that CrosshairRenderer reads. Editing single pixels turns the preset into CUSTOM,
 * so the edited grid is what load restores.
 */
package com.tornemex.features;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tornemex.NovaConstants;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import net.fabricmc.loader.api.FabricLoader;

public final class CrosshairConfig {
	private CrosshairConfig() {}

	public static final int SIZE = 15;
	/**
	 * Middle index of 0..14; the widest shape reaches 6 from here, so every preset fits within
	 * indices 1..13.
	 */
	public static final int CENTER = 7;

	private static final Gson GSON = new Gson();
	private static final Path PATH =
		FabricLoader.getInstance().getConfigDir().resolve("nova-crosshair.json");

	public enum Preset {
		CROSS("Cross"),
		DOT("Dot"),
		CIRCLE("Circle"),
		PLUS_DOT("Plus Dot"),
		T_SHAPE("T Shape"),
		DIAMOND("Diamond"),
		ARROW("Arrow"),
		BOX("Box"),
		CROSS_GAP("Gap Cross"),
		SMALL_CROSS("Small"),
		CUSTOM("Custom");

		public final String label;

		Preset(String label) {
			this.label = label;
		}
	}

	/**
	 * Indexed [row][column]; the array is filled in place and never replaced, so renderers holding
	 * it see each change.
	 */
	public static final boolean[][] pixels = new boolean[SIZE][SIZE];
	public static Preset preset = Preset.CROSS;
	public static int color = 0xFFFFFFFF;
	public static int outlineColor = 0xFF000000;
	public static boolean outline = true;
	public static int scale = 2;
	public static boolean useHitColor = true;

	public static void load() {
		applyPresetShape(Preset.CROSS);
		preset = Preset.CROSS;

		// A missing file is created right away with the cross defaults.
		if (!Files.exists(PATH)) {
			save();
			return;
		}
		try {
			JsonObject obj = GSON.fromJson(Files.readString(PATH), JsonObject.class);
			// Gson gives null for an empty document, which leaves the cross defaults in place.
			if (obj == null) {
				return;
			}
			if (obj.has("preset")) {
				try {
					preset = Preset.valueOf(obj.get("preset").getAsString());
				} catch (IllegalArgumentException ignored) {
					// An unknown preset name falls back to CUSTOM, which then loads the saved
					// grid.
					preset = Preset.CUSTOM;
				}
			}
			color = obj.has("color") ? obj.get("color").getAsInt() : color;
			outlineColor = obj.has("outlineColor") ? obj.get("outlineColor").getAsInt() : outlineColor;
			// A missing outline or useHitColor key means true, while a missing color key keeps the
			// current value.
			outline = !obj.has("outline") || obj.get("outline").getAsBoolean();
			// Clamped to 1..4: a stored 7 becomes 4 and a stored 0 becomes 1.
			scale = obj.has("scale") ? Math.max(1, Math.min(4, obj.get("scale").getAsInt())) : scale;
			useHitColor = !obj.has("useHitColor") || obj.get("useHitColor").getAsBoolean();

			// Only CUSTOM reads the saved grid: '1' or '#' is on, short rows or too few rows leave
			// the rest off, and extra cells are ignored. Named presets always rebuild their shape
			// from code.
			if (preset == Preset.CUSTOM && obj.has("pixels") && obj.get("pixels").isJsonArray()) {
				clearPixels();
				JsonArray rows = obj.getAsJsonArray("pixels");
				for (int y = 0; y < SIZE && y < rows.size(); y++) {
					String row = rows.get(y).getAsString();
					for (int x = 0; x < SIZE && x < row.length(); x++) {
						pixels[y][x] = row.charAt(x) == '1' || row.charAt(x) == '#';
					}
				}
			} else if (preset != Preset.CUSTOM) {
				applyPresetShape(preset);
			} else {
				// CUSTOM with no grid starts from the cross shape but stays CUSTOM.
				applyPresetShape(Preset.CROSS);
				preset = Preset.CUSTOM;
			}
		} catch (Exception e) {
			// Any parse error resets to the cross; fields read before the error keep their new
			// values.
			NovaConstants.LOGGER.warn("Failed to load nova-crosshair.json", e);
			applyPreset(Preset.CROSS);
		}
	}

	public static void save() {
		JsonObject obj = new JsonObject();
		obj.addProperty("preset", preset.name());
		obj.addProperty("color", color);
		obj.addProperty("outlineColor", outlineColor);
		obj.addProperty("outline", outline);
		obj.addProperty("scale", scale);
		obj.addProperty("useHitColor", useHitColor);
		JsonArray rows = new JsonArray();
		for (int y = 0; y < SIZE; y++) {
			StringBuilder sb = new StringBuilder(SIZE);
			for (int x = 0; x < SIZE; x++) {
				sb.append(pixels[y][x] ? '1' : '0');
			}
			rows.add(sb.toString());
		}
		obj.add("pixels", rows);

		try {
			Files.writeString(PATH, GSON.toJson(obj));
		} catch (IOException e) {
			NovaConstants.LOGGER.warn("Failed to save nova-crosshair.json", e);
		}
	}

	public static void clearPixels() {
		for (int y = 0; y < SIZE; y++) {
			Arrays.fill(pixels[y], false);
		}
	}

	public static void setPixel(int x, int y, boolean on) {
		// Out-of-range coordinates are ignored; any in-range call marks the preset CUSTOM, even
		// when the pixel does not change.
		if (x < 0 || y < 0 || x >= SIZE || y >= SIZE) {
			return;
		}
		pixels[y][x] = on;
		preset = Preset.CUSTOM;
	}

	public static void applyPreset(Preset p) {
		if (p == Preset.CUSTOM) {
			// The grid is kept, so editing as CUSTOM starts from whatever shape was showing.
			preset = Preset.CUSTOM;
			return;
		}
		applyPresetShape(p);
		preset = p;
	}

	private static void applyPresetShape(Preset p) {
		clearPixels();
		final int c = CENTER;
		switch (p) {
			// Arms run 5 cells each way from the center, and the center is then cleared, leaving a
			// hollow middle.
			case CROSS -> {
				for (int i = c - 5; i <= c + 5; i++) {
					pixels[c][i] = true;
					pixels[i][c] = true;
				}
				pixels[c][c] = false;
			}
			case DOT -> pixels[c][c] = true;
			case CIRCLE -> {
				for (int y = 0; y < SIZE; y++) {
					for (int x = 0; x < SIZE; x++) {
						double d = Math.hypot(x - c, y - c);
						// Ring of cells 4.2 to 5.6 from the center: (12,7) at distance 5 is lit,
						// (11,7) at 4 is not.
						if (d >= 4.2 && d <= 5.6) {
							pixels[y][x] = true;
						}
					}
				}
				pixels[c][c] = true;
			}
			case PLUS_DOT -> {
				for (int i = c - 5; i <= c + 5; i++) {
					// Cells within 1 of the center are skipped, leaving a one-cell gap between the
					// dot and arms that span distances 2 to 5.
					if (Math.abs(i - c) > 1) {
						pixels[c][i] = true;
						pixels[i][c] = true;
					}
				}
				pixels[c][c] = true;
			}
			case T_SHAPE -> {
				for (int i = c - 5; i <= c + 5; i++) {
					// Crossbar on row 5 over columns 2..12; the stem then runs down column 7 from
					// row 5 to 12.
					pixels[c - 2][i] = true;
				}
				for (int i = c - 2; i <= c + 5; i++) {
					pixels[i][c] = true;
				}
			}
			case DIAMOND -> {
				for (int y = 0; y < SIZE; y++) {
					for (int x = 0; x < SIZE; x++) {
						int m = Math.abs(x - c) + Math.abs(y - c);
						// Manhattan distance 5 traces the diamond outline; distance 0 adds the
						// center dot.
						if (m == 5 || m == 0) {
							pixels[y][x] = true;
						}
					}
				}
			}
			case ARROW -> {
				// Tip on row 3, a three-cell head on row 4, then a stem down column 7 over rows
				// 5..12.
				pixels[c - 4][c] = true;
				pixels[c - 3][c - 1] = true;
				pixels[c - 3][c] = true;
				pixels[c - 3][c + 1] = true;
				for (int i = c - 2; i <= c + 5; i++) {
					pixels[i][c] = true;
				}
			}
			case BOX -> {
				for (int i = c - 4; i <= c + 4; i++) {
					pixels[c - 4][i] = true;
					pixels[c + 4][i] = true;
					pixels[i][c - 4] = true;
					pixels[i][c + 4] = true;
				}
				pixels[c][c] = true;
			}
			case CROSS_GAP -> {
				// Arms cover distances 2 to 6 with no center dot, which makes this the widest
				// preset.
				for (int i = c - 6; i <= c + 6; i++) {
					if (Math.abs(i - c) > 1) {
						pixels[c][i] = true;
						pixels[i][c] = true;
					}
				}
			}
			case SMALL_CROSS -> {
				for (int i = c - 3; i <= c + 3; i++) {
					if (i != c) {
						pixels[c][i] = true;
						pixels[i][c] = true;
					}
				}
				pixels[c][c] = true;
			}
			case CUSTOM -> {}
		}
	}

	public static int resolveColor() {
		if (useHitColor && FeatureConfig.hitColor) {
			// The hit color replaces the chosen color only when both flags are on.
			return 0xFFFF6B6B;
		}
		// Forces full alpha: a stored 0x00FF0000 is drawn as 0xFFFF0000.
		return color | 0xFF000000;
	}
}
