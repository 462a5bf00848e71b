package com.tornemex.cosmetics;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tornemex.NovaConstants;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Persists which cosmetics the local player has equipped.
 * Saved to nova-cosmetics.json in the config directory.
 */
public class CosmeticConfig {
    /**
     * Only Gson's JsonObject tree API is used here, so no type adapters or field naming policies
     * affect the file format.
     */
    private static final Gson GSON = new Gson();
    private static final Path CONFIG_PATH = FabricLoader.getInstance()
            .getConfigDir().resolve("nova-cosmetics.json");

    /** File mtime we last parsed; reload when the file changes on disk. */
    private static long lastLoadedMtime = 0L;
    /** File mtime we last logged, so each change is logged only once. */
    private static long lastLoggedMtime = -1L;

    public static String cape       = null;
    public static String wings      = null;
    public static String hat        = null;
    public static String gloves     = null;
    public static String boots      = null;
    public static String aura       = null;
    public static String weapon     = null;
    public static String particleTrail = null;
    public static boolean hideCosmetics = false;

    public static void load() {
        if (!Files.exists(CONFIG_PATH)) {
            save();
            return;
        }
        try {
            long mtime = Files.getLastModifiedTime(CONFIG_PATH).toMillis();
            // Equal mtimes mean nothing changed since the last parse or since our own save, so the
            // read is skipped; a file stamped exactly 0 ms would never be read.
            if (mtime == lastLoadedMtime) return;
            // Recorded before reading, so a file that fails to parse is not retried until its
            // mtime changes again.
            lastLoadedMtime = mtime;
            String json = Files.readString(CONFIG_PATH);
            JsonObject obj = GSON.fromJson(json, JsonObject.class);
            // An empty file parses to null; the current values are kept rather than cleared.
            if (obj == null) return;
            cape           = getString(obj, "cape");
            wings          = getString(obj, "wings");
            hat            = getString(obj, "hat");
            gloves         = getString(obj, "gloves");
            boots          = getString(obj, "boots");
            aura           = getString(obj, "aura");
            weapon         = getString(obj, "weapon");
            particleTrail  = getString(obj, "particleTrail");
            hideCosmetics  = obj.has("hideCosmetics") && !obj.get("hideCosmetics").isJsonNull()
                    && obj.get("hideCosmetics").getAsBoolean();
            // Repeated reloads of the same file would otherwise log on every change check.
            if (mtime != lastLoggedMtime) {
                lastLoggedMtime = mtime;
                NovaConstants.LOGGER.info("Cosmetics config loaded from {} \u2014 cape={} wings={} hat={} trail={}",
                        CONFIG_PATH, cape, wings, hat, particleTrail);
            }
        } catch (IOException | RuntimeException e) {
            // Fields keep whatever values they held before the failed read or parse.
            NovaConstants.LOGGER.warn("Failed to load cosmetics config", e);
        }
    }

    /** Called from CosmeticRenderer periodically so external edits apply without restart. */
    public static void reloadIfChanged() {
        // Cheap to call often: the only disk work when unchanged is one mtime lookup.
        load(); // load() itself guards on mtime
    }

    /**
     * Null fields are left out of the JSON, and load() reads a missing key back as null, so an
     * unequipped slot round-trips.
     */
    public static void save() {
        JsonObject obj = new JsonObject();
        if (cape          != null) obj.addProperty("cape",          cape);
        if (wings         != null) obj.addProperty("wings",         wings);
        if (hat           != null) obj.addProperty("hat",           hat);
        if (gloves        != null) obj.addProperty("gloves",        gloves);
        if (boots         != null) obj.addProperty("boots",         boots);
        if (aura          != null) obj.addProperty("aura",          aura);
        if (weapon        != null) obj.addProperty("weapon",        weapon);
        if (particleTrail != null) obj.addProperty("particleTrail", particleTrail);
        obj.addProperty("hideCosmetics", hideCosmetics);
        try {
            Files.writeString(CONFIG_PATH, GSON.toJson(obj));
            // Recording our own write's mtime stops the next reload from re-parsing the file we
            // just wrote.
            if (Files.exists(CONFIG_PATH)) {
                lastLoadedMtime = Files.getLastModifiedTime(CONFIG_PATH).toMillis();
            }
        } catch (IOException e) {
            NovaConstants.LOGGER.warn("Failed to save cosmetics config", e);
        }
    }

    private static String getString(JsonObject obj, String key) {
        // A JSON null, an object or array and an absent key all mean the slot is empty; a
        // non-string primitive is returned as its string form.
        return obj.has(key) && obj.get(key).isJsonPrimitive() ? obj.get(key).getAsString() : null;
    }

    /** Cape PNG stored as config/nova-capes/{capeId}.png */
    public static Path capePath(String capeId) {
        // The id is joined straight into the file name, so "gold" becomes
        // config/nova-capes/gold.png under the game directory.
        return FabricLoader.getInstance().getGameDir()
                .resolve("config").resolve("nova-capes").resolve(capeId + ".png");
    }

    public static boolean hasAnyNonCape() {
        return wings != null || hat != null || gloves != null || boots != null
                || aura != null || weapon != null || particleTrail != null;
    }

    /** Clear cached mtime so the next reload re-reads the file. */
    public static void invalidate() {
        // Zero never equals a real mtime, so the next load() parses the file again.
        lastLoadedMtime = 0L;
    }
}
