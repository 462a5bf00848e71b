/*
 * Mirrors Nova's minimap toggle and position into another minimap mod by rewriting key lines in
 * every .cfg file up to three levels deep. It then tries to flip visibility live through
 * reflection. The file edits and the runtime call don't depend on each other, and the runtime
 * attempt runs even when the folder is missing. Each file is patched inside its own try block, so
 * one unreadable profile does not stop the others, and no failure propagates to the caller.
 */
package com.tornemex.features;

import com.tornemex.NovaConstants;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Keeps Xaero's Minimap visibility aligned with Nova module toggles.
 * Writes {@code display_minimap} into the {@code .cfg} files under {@code config/xaero/minimap}
 * and, best-effort, calls Xaero's minimap session when the mod exposes it.
 */
public final class XaeroMinimapBridge {
  private XaeroMinimapBridge() {}

  public static void setDisplayMinimap(boolean enabled) {
    writeConfig(enabled);
    tryRuntimeToggle(enabled);
  }

  public static void syncFromFeatureConfig() {
    // Pushes both the enabled flag and the normalized position from the current Nova settings.
    setDisplayMinimap(FeatureConfig.minimap);
    applyPosition(HudLayout.minimapX, HudLayout.minimapY);
  }

  /** Move Xaero's minimap to Nova's normalized HUD position in its config files. */
  public static void applyPosition(float fracX, float fracY) {
    Path root =
        FabricLoader.getInstance().getConfigDir().resolve("xaero").resolve("minimap");
    try {
      if (!Files.isDirectory(root)) return;
      // Fractions become whole percentages for the minimap_* keys and four-decimal fractions for x
      // and y; for example, 0.25 gives 25 and "0.2500", and Locale.ROOT keeps the decimal
      // separator a dot.
      int pctX = Math.round(fracX * 100f);
      int pctY = Math.round(fracY * 100f);
      // The walk stream is closed by try-with-resources; a depth of 3 reaches profile files in
      // nested folders.
      try (var walk = Files.walk(root, 3)) {
        walk.filter(p -> p.getFileName().toString().endsWith(".cfg"))
            .forEach(p -> patchPosition(p, pctX, pctY, fracX, fracY));
      }
    } catch (Exception e) {
      NovaConstants.LOGGER.debug("Could not update Xaero minimap position: {}", e.toString());
    }
  }

  private static void patchPosition(Path profile, int pctX, int pctY, float fracX, float fracY) {
    try {
      String text = Files.readString(profile);
      // Each upsert works on the result of the previous one, and the file is written only once, at
      // the end.
      text = upsert(text, "minimap_x", String.valueOf(pctX));
      text = upsert(text, "minimap_y", String.valueOf(pctY));
      text = upsert(text, "minimap_position_x", String.valueOf(pctX));
      text = upsert(text, "minimap_position_y", String.valueOf(pctY));
      text = upsert(text, "x", String.format(Locale.ROOT, "%.4f", fracX));
      text = upsert(text, "y", String.format(Locale.ROOT, "%.4f", fracY));
      Files.writeString(profile, text);
    } catch (Exception e) {
      NovaConstants.LOGGER.debug("Failed patching minimap position {}: {}", profile, e.toString());
    }
  }

  private static String upsert(String text, String key, String value) {
    String line = key + " = " + value;
    // The key must start a line and be followed only by optional whitespace and '=', so "x" does
    // not match lines such as "minimap_x = ...".
    String pattern = "(?m)^" + Pattern.quote(key) + "\\s*=.*$";
    if (Pattern.compile(pattern).matcher(text).find()) {
      // Every matching line is rewritten; quoteReplacement keeps a '$' or '\' in the value from
      // being read as a group reference.
      return text.replaceAll(pattern, Matcher.quoteReplacement(line));
    }
    // A newline is added first when the text lacks a trailing one, so the new entry never joins
    // the last existing line.
    return text.endsWith("\n") ? text + line + "\n" : text + "\n" + line + "\n";
  }

  private static void writeConfig(boolean displayMinimap) {
    Path root = FabricLoader.getInstance().getConfigDir().resolve("xaero").resolve("minimap");
    try {
      if (!Files.isDirectory(root)) {
        // Returns without writing anything, so this call has no file effect while the folder is
        // absent.
        NovaConstants.LOGGER.info("Xaero minimap config folder missing — will apply on next launch");
        return;
      }
      try (var walk = Files.walk(root, 3)) {
        walk.filter(p -> p.getFileName().toString().endsWith(".cfg"))
            .forEach(p -> patchFile(p, displayMinimap));
      }
    } catch (Exception e) {
      NovaConstants.LOGGER.warn("Could not update Xaero minimap config: {}", e.toString());
    }
  }

  private static void patchFile(Path profile, boolean displayMinimap) {
    try {
      String text = Files.readString(profile);
      // Only lines starting with the key count, as in the replace below; otherwise it is appended.
      if (Pattern.compile("(?m)^display_minimap\\s*=").matcher(text).find()) {
        text =
            text.replaceAll(
                "(?m)^display_minimap\\s*=.*$", "display_minimap = " + displayMinimap);
      } else {
        // The appended entry is preceded by a newline whether or not the file already ends with
        // one.
        text = text + "\ndisplay_minimap = " + displayMinimap + "\n";
      }
      Files.writeString(profile, text);
      NovaConstants.LOGGER.info(
          "Xaero display_minimap={} in {}", displayMinimap, profile.getFileName());
    } catch (Exception e) {
      NovaConstants.LOGGER.warn("Failed patching {}: {}", profile, e.toString());
    }
  }

  /** Xaero class names vary; try common entry points if present. */
  private static void tryRuntimeToggle(boolean displayMinimap) {
    // Candidate classes are tried in this order, and a class that is not present is skipped
    // silently.
    String[] attempts = {
      "xaero.hud.minimap.module.MinimapSession",
      "xaero.common.XaeroMinimapSession",
      "xaero.minimap.XaeroMinimap",
    };
    for (String className : attempts) {
      try {
        Class<?> cls = Class.forName(className);
        Object instance = null;
        try {
          // An instance comes from a static getInstance() or, failing that, from a static INSTANCE
          // field made accessible; with neither, the next class is tried.
          instance = cls.getMethod("getInstance").invoke(null);
        } catch (NoSuchMethodException ignored) {
          try {
            var field = cls.getDeclaredField("INSTANCE");
            field.setAccessible(true);
            instance = field.get(null);
          } catch (NoSuchFieldException ignored2) {
          }
        }
        if (instance == null) continue;
        // The first of these setter names that exists with a boolean parameter is invoked, and
        // success ends the whole search.
        for (String method : new String[] {"setDisplayMinimap", "setMinimapVisible", "setShowMinimap"}) {
          try {
            cls.getMethod(method, boolean.class).invoke(instance, displayMinimap);
            NovaConstants.LOGGER.info(
                "Xaero runtime {}({}) via {}", method, displayMinimap, className);
            return;
          } catch (NoSuchMethodException ignored) {
          }
        }
      } catch (ClassNotFoundException ignored) {
      } catch (Throwable t) {
        // Other failures, such as an exception thrown inside the invoked method, are logged at
        // debug level, and the next class is tried.
        NovaConstants.LOGGER.debug("Xaero runtime toggle attempt failed: {}", t.toString());
      }
    }
  }
}
