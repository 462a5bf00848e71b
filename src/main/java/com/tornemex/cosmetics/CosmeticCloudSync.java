/*
 * Keeps the local player's cosmetic selection on a remote HTTP service and pulls other players'
 * selections back into the client. Game ticks and join or change events queue work onto one daemon
 * worker thread. Compare-and-set flags keep at most one publish and one fetch pending at a time. A
 * publish builds a JSON body by hand from CosmeticConfig, optionally with the cape PNG in Base64,
 * and posts it to each base URL in turn until one answers 2xx. A fetch asks about up to 48 other
 * players in the level and hands each parsed result to CapeSyncManager on the client thread.
 */
package com.tornemex.cosmetics;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tornemex.NovaConstants;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

/**
 * Cosmetic sync:
 * - periodic publish of the local player's cosmetic state
 * - debounce: skip publish if nothing changed and the last publish was recent
 * - batch fetch for other players in the level
 */
public final class CosmeticCloudSync {
    /**
     * Base URLs that both publish and fetch try in order; when the nova.cosmeticsApi system
     * property is set, it replaces the whole list with that single base.
     */
    private static final String[] API_BASES = System.getProperty("nova.cosmeticsApi") != null
            ? new String[] {System.getProperty("nova.cosmeticsApi")} : new String[] {
            "http://api.cosmetics.example:8080",
            "http://203.0.113.10:8080",
    };

    /**
     * One daemon worker runs every publish and fetch in submission order, so network calls never
     * block the game thread and never overlap each other; being a daemon, it does not keep the JVM
     * alive on exit.
     */
    private static final ExecutorService EXEC = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "cosmetic-sync");
        t.setDaemon(true);
        return t;
    });
    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(4))
            .build();

    /**
     * Set while a publish is queued or running; a request that arrives in that window is dropped
     * rather than deferred. FETCHING does the same for fetches.
     */
    private static final AtomicBoolean PUBLISHING = new AtomicBoolean(false);
    private static final AtomicBoolean FETCHING = new AtomicBoolean(false);
    private static int tickCounter = 0;
    /**
     * Slot key of the last publish that got a 2xx; resetting it to empty forces the next publish
     * past the debounce check.
     */
    private static String lastPublishKey = "";
    private static long lastPublishMs = 0L;
    /**
     * Time of the last successful fetch; fetchNow refuses to run again within 2.5 s of it.
     */
    private static long lastFetchMs = 0L;

    private CosmeticCloudSync() {
    }

    public static void tick(Minecraft client) {
        // Until the client is in a level with a player and a connection, this does nothing and the
        // counter does not advance.
        if (client == null || client.player == null || client.level == null || client.getConnection() == null) return;
        tickCounter++;

        // Publish local state every 160 ticks (~8s)
        if (tickCounter % 160 == 1) {
            // Counter values 1, 161, 321 and so on trigger a non-forced publish, so the first
            // in-world tick publishes at once.
            schedulePublish(false);
        }

        // Fetch other players every 100 ticks (~5s)
        if (tickCounter % 100 == 20) {
            // Counter values 20, 120, 220 and so on; these never coincide with publish ticks,
            // because publish ticks are odd and fetch ticks are even.
            scheduleFetch(client);
        }
    }

    public static void onJoin(Minecraft client) {
        lastPublishKey = "";
        schedulePublish(true);
        // The wait runs on the worker itself, after the publish already queued, so the first fetch
        // is queued about 1.5 s later and the worker is held during the wait; an interrupt just
        // ends the wait early.
        EXEC.execute(() -> {
            try {
                Thread.sleep(1500L);
            } catch (InterruptedException ignored) {
            }
            scheduleFetch(client);
        });
    }

    public static void onCosmeticsChanged() {
        // Clearing the key lets the change get through even if this forced request is dropped
        // because a publish is pending: the next periodic publish sees a differing key.
        lastPublishKey = "";
        schedulePublish(true);
    }

    public static void schedulePublish(boolean force) {
        if (!PUBLISHING.compareAndSet(false, true)) return;
        EXEC.execute(() -> {
            try {
                publishNow(force);
            } finally {
                // Cleared in finally so that an exception in publishNow cannot leave publishing
                // blocked for good.
                PUBLISHING.set(false);
            }
        });
    }

    private static void scheduleFetch(Minecraft client) {
        if (!FETCHING.compareAndSet(false, true)) return;
        EXEC.execute(() -> {
            try {
                fetchNow(client);
            } finally {
                FETCHING.set(false);
            }
        });
    }

    /**
     * Runs on the worker; it reads the live client rather than a passed one, reloads config, and
     * skips the send when it is unforced, the slot key matches the last success, and under 7 s
     * have passed.
     */
    private static void publishNow(boolean force) {
        Minecraft client = Minecraft.getInstance();
        if (client == null || client.player == null) return;

        CosmeticConfig.reloadIfChanged();

        UUID uuid = client.player.getUUID();
        String name = client.player.getGameProfile().name();

        // Joins the slots with '|' into a change-detection key; null and empty slots look the
        // same. Example: cape "red" with every other slot null gives "red" followed by seven
        // pipes.
        String key = String.join("|",
                nullToEmpty(CosmeticConfig.cape),
                nullToEmpty(CosmeticConfig.wings),
                nullToEmpty(CosmeticConfig.hat),
                nullToEmpty(CosmeticConfig.gloves),
                nullToEmpty(CosmeticConfig.boots),
                nullToEmpty(CosmeticConfig.aura),
                nullToEmpty(CosmeticConfig.weapon),
                nullToEmpty(CosmeticConfig.particleTrail));

        long now = System.currentTimeMillis();
        // With a matching key and a last success at 10000 ms, an unforced call at 15000 ms returns
        // (5000 < 7000), while one at 18000 ms sends again.
        if (!force && key.equals(lastPublishKey) && now - lastPublishMs < 7000L) return;

        StringBuilder json = new StringBuilder(256);
        json.append('{');
        // Fields are written by hand; in strings only backslash and quote are escaped, and every
        // appendSlot leaves a trailing comma.
        json.append("\"uuid\":\"").append(uuid.toString()).append("\",");
        json.append("\"username\":\"").append(escape(name)).append("\",");
        appendSlot(json, "cape", CosmeticConfig.cape);
        appendSlot(json, "wings", CosmeticConfig.wings);
        appendSlot(json, "hat", CosmeticConfig.hat);
        appendSlot(json, "gloves", CosmeticConfig.gloves);
        appendSlot(json, "boots", CosmeticConfig.boots);
        appendSlot(json, "aura", CosmeticConfig.aura);
        appendSlot(json, "weapon", CosmeticConfig.weapon);
        appendSlot(json, "particleTrail", CosmeticConfig.particleTrail);

        if (CosmeticConfig.cape != null) {
            byte[] png = readCapePng(CosmeticConfig.cape);
            // The texture is sent only when the file exists, is non-empty and is strictly smaller
            // than CapeNetworking.MAX_CAPE_TEXTURE_BYTES; otherwise the key is left out entirely.
            // Base64 makes it about a third larger in the body.
            if (png != null && png.length > 0 && png.length < CapeNetworking.MAX_CAPE_TEXTURE_BYTES) {
                json.append("\"capeTextureB64\":\"").append(Base64.getEncoder().encodeToString(png)).append("\",");
            }
        }
        // Trim trailing comma defensively
        if (json.charAt(json.length() - 1) == ',') {
            // Every appendSlot ends with a comma, so this always removes the one before the
            // closing brace.
            json.setLength(json.length() - 1);
        }
        json.append('}');

        String body = json.toString();
        // The first 2xx records the key and time and stops the loop; a non-2xx status or an
        // exception falls through to the next base. If every base fails, nothing is recorded, so
        // the next periodic tick sends again.
        for (String base : API_BASES) {
            try {
                HttpRequest req = HttpRequest.newBuilder()
                        .uri(URI.create(base + "/api/cosmetics"))
                        .timeout(Duration.ofSeconds(6))
                        .header("Content-Type", "application/json")
                        .POST(HttpRequest.BodyPublishers.ofString(body))
                        .build();
                HttpResponse<String> res = HTTP.send(req, HttpResponse.BodyHandlers.ofString());
                if (res.statusCode() >= 200 && res.statusCode() < 300) {
                    lastPublishKey = key;
                    lastPublishMs = now;
                    NovaConstants.LOGGER.debug("Published cosmetics to {}", base);
                    return;
                }
            } catch (Exception e) {
                NovaConstants.LOGGER.debug("Cosmetic publish failed {}: {}", base, e.toString());
            }
        }
    }

    /**
     * Returns early within 2.5 s of the last success, when the level lists no other players, or
     * when reading the player list throws.
     */
    private static void fetchNow(Minecraft client) {
        if (client == null || client.level == null || client.player == null) return;
        long now = System.currentTimeMillis();
        if (now - lastFetchMs < 2500L) return;

        List<UUID> others = new ArrayList<>();
        UUID self = client.player.getUUID();
        try {
            for (Player p : client.level.players()) {
                if (p.getUUID().equals(self)) continue;
                others.add(p.getUUID());
            }
        } catch (Exception e) {
            return;
        }
        if (others.isEmpty()) return;

        StringBuilder q = new StringBuilder();
        // Only the first 48 other players are requested per round; the rest get no data from this
        // fetch. URLEncoder turns the comma separators into %2C, so "a,b" becomes "a%2Cb".
        for (int i = 0; i < others.size() && i < 48; i++) {
            if (i > 0) q.append(',');
            q.append(others.get(i).toString());
        }
        String encoded = URLEncoder.encode(q.toString(), StandardCharsets.UTF_8);

        for (String base : API_BASES) {
            try {
                HttpRequest req = HttpRequest.newBuilder()
                        .uri(URI.create(base + "/api/cosmetics?uuids=" + encoded))
                        .timeout(Duration.ofSeconds(6))
                        .GET()
                        .build();
                HttpResponse<String> res = HTTP.send(req, HttpResponse.BodyHandlers.ofString());
                if (res.statusCode() >= 200 && res.statusCode() < 300) {
                    applyFetchJson(res.body());
                    // Set only after a 2xx, even if the body then fails to parse, because
                    // applyFetchJson swallows its own errors.
                    lastFetchMs = now;
                    return;
                }
            } catch (Exception e) {
                NovaConstants.LOGGER.debug("Cosmetic fetch failed {}: {}", base, e.toString());
            }
        }
    }

    /**
     * Expects an object whose "cosmetics" object is keyed by UUID strings. Keys that are not UUIDs
     * and values that are not objects are skipped, and any other error abandons the rest of the
     * body.
     */
    private static void applyFetchJson(String body) {
        try {
            JsonObject root = JsonParser.parseString(body).getAsJsonObject();
            if (!root.has("cosmetics") || !root.get("cosmetics").isJsonObject()) return;
            JsonObject map = root.getAsJsonObject("cosmetics");
            for (Map.Entry<String, JsonElement> entry : map.entrySet()) {
                UUID uuid;
                try {
                    uuid = UUID.fromString(entry.getKey());
                } catch (Exception e) {
                    continue;
                }
                if (!entry.getValue().isJsonObject()) continue;
                JsonObject o = entry.getValue().getAsJsonObject();
                RemoteCosmetics cos = new RemoteCosmetics(
                        str(o, "cape"),
                        str(o, "wings"),
                        str(o, "hat"),
                        str(o, "gloves"),
                        str(o, "boots"),
                        str(o, "aura"),
                        str(o, "weapon"),
                        str(o, "particleTrail"));

                // An undecodable Base64 string leaves the texture null while the slot data still
                // applies.
                byte[] tex = null;
                if (o.has("capeTextureB64") && !o.get("capeTextureB64").isJsonNull()) {
                    try {
                        String b64 = o.get("capeTextureB64").getAsString();
                        if (b64 != null && !b64.isEmpty()) {
                            tex = Base64.getDecoder().decode(b64);
                        }
                    } catch (Exception ignored) {
                    }
                }
                final byte[] texture = tex;
                Minecraft client = Minecraft.getInstance();
                if (client != null) {
                    // Hands the update to the client thread so that CapeSyncManager is changed
                    // there, not on the worker.
                    client.execute(() -> CapeSyncManager.setRemoteFull(uuid, cos, texture));
                } else {
                    CapeSyncManager.setRemoteFull(uuid, cos, texture);
                }
            }
        } catch (Exception e) {
            NovaConstants.LOGGER.debug("Cosmetic parse failed: {}", e.toString());
        }
    }

    /**
     * Missing or JSON-null values become null, as do objects, whose getAsString throws; numbers
     * and booleans come back as their text.
     */
    private static String str(JsonObject o, String key) {
        if (!o.has(key) || o.get(key).isJsonNull()) return null;
        JsonElement el = o.get(key);
        try {
            return el.getAsString();
        } catch (Exception e) {
            return null;
        }
    }

    private static void appendSlot(StringBuilder json, String key, String value) {
        json.append('"').append(key).append("\":");
        if (value == null) {
            json.append("null");
        } else {
            json.append('"').append(escape(value)).append('"');
        }
        json.append(',');
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    /**
     * Backslashes are escaped first, so the backslashes added for quotes are not doubled again;
     * all other characters pass through as they are.
     */
    private static String escape(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Returns null when the path has no file or reading fails, which publishNow treats as having
     * no texture.
     */
    private static byte[] readCapePng(String capeId) {
        try {
            Path path = CosmeticConfig.capePath(capeId);
            if (!Files.exists(path)) return null;
            return Files.readAllBytes(path);
        } catch (IOException e) {
            return null;
        }
    }
}
