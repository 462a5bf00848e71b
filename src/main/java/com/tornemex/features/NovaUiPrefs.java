/*
 * Holds the menu scale, HUD scale and favourite keys as static state kept in a JSON file in the
 * config directory. load reads the file or, when it is absent, writes the defaults. Each mutator
 * clamps where needed and saves at once, and HUD scale changes are also pushed into HudLayout and
 * its own save.
 */
package com.tornemex.features;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tornemex.NovaConstants;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;

/** Persisted Nova panel sizes (GUI + in-game HUDs) and favorites. */
public final class NovaUiPrefs {
  private static final Gson GSON = new Gson();
  private static final Path PATH =
      FabricLoader.getInstance().getConfigDir().resolve("nova-ui-prefs.json");

  public static float menuScale = 1F;
  public static float hudScale = 1F;
  private static final Set<String> favorites = new HashSet<>();

  private NovaUiPrefs() {}

  public static void load() {
    // A first run creates the file from the current in-memory defaults.
    if (!Files.exists(PATH)) {
      save();
      return;
    }
    try {
      var obj = GSON.fromJson(Files.readString(PATH), JsonObject.class);
      // An empty file parses to null and leaves the current values untouched.
      if (obj == null) return;
      // Loaded scales are clamped to their ranges (menu 0.75 to 1.5, HUD 0.75 to 2.5), so
      // hand-edited values outside them are pulled back in.
      menuScale = clampScale(getF(obj, "menuScale", menuScale));
      hudScale = clampHudScale(getF(obj, "hudScale", hudScale));
      // Favourites are replaced, not merged, and null entries are skipped. If parsing fails
      // partway, fields already assigned keep their new values and the error is only logged.
      favorites.clear();
      if (obj.has("favorites") && obj.get("favorites").isJsonArray()) {
        for (JsonElement el : obj.getAsJsonArray("favorites")) {
          if (!el.isJsonNull()) favorites.add(el.getAsString());
        }
      }
    } catch (Exception e) {
      NovaConstants.LOGGER.warn("Failed to load nova-ui-prefs.json", e);
    }
  }

  public static void save() {
    JsonObject obj = new JsonObject();
    obj.addProperty("menuScale", menuScale);
    obj.addProperty("hudScale", hudScale);
    JsonArray fav = new JsonArray();
    // favorites is a HashSet, so the array order in the file is not stable between saves.
    for (String key : favorites) fav.add(key);
    obj.add("favorites", fav);
    try {
      Files.writeString(PATH, GSON.toJson(obj));
    } catch (IOException e) {
      NovaConstants.LOGGER.warn("Failed to save nova-ui-prefs.json", e);
    }
  }

  public static boolean isFavorite(String key) {
    return favorites.contains(key);
  }

  public static void toggleFavorite(String key) {
    if (favorites.contains(key)) favorites.remove(key);
    else favorites.add(key);
    save();
  }

  public static float clampScale(float v) {
    return Math.max(0.75f, Math.min(1.5f, v));
  }

  /** The HUD editor's range: 75% to 250%. */
  public static float clampHudScale(float v) {
    return Math.max(0.75f, Math.min(2.5f, v));
  }

  public static void bumpMenuScale(float delta) {
    menuScale = clampScale(menuScale + delta);
    save();
  }

  public static void bumpHudScale(float delta) {
    hudScale = clampHudScale(hudScale + delta);
    // HudLayout keeps its own copy of the scale, so both copies are updated and both files are
    // written.
    HudLayout.hudScale = hudScale;
    HudLayout.save();
    save();
  }

  public static void setHudScale(float scale) {
    hudScale = clampHudScale(scale);
    HudLayout.hudScale = hudScale;
    HudLayout.save();
    save();
  }

  private static float getF(JsonObject obj, String key, float def) {
    // Missing keys and JSON nulls fall back to def, which callers pass as the current field value;
    // a non-numeric value throws and is caught by load.
    return obj.has(key) && !obj.get(key).isJsonNull() ? obj.get(key).getAsFloat() : def;
  }
}
