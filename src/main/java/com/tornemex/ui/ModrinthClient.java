/*
 * Searches the Modrinth v2 API for resource packs, shader packs and datapacks that list the
 * running game version, and downloads their files into the game directory. Every public call runs
 * its blocking HTTP work through CompletableFuture.supplyAsync on the common pool. On failure the
 * future completes exceptionally with a RuntimeException that carries the cause's message. An
 * install takes the first version the API returns for the game version, streams that version's
 * first file into a folder after checking the name stays inside it, and then fetches required mod
 * and resource pack dependencies, building a summary note. One shared HttpClient with a 12-second
 * connect timeout serves every request.
 */
package com.tornemex.ui;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tornemex.NovaConstants;

import java.io.InputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.SharedConstants;

/** Modrinth search & install — resource packs and shader packs (by Minecraft version). */
public final class ModrinthClient {
    private ModrinthClient() {}

    /**
     * The base URL can be overridden with the nova.modrinthApi system property, which is read once
     * when the class loads.
     */
    private static final String API = System.getProperty("nova.modrinthApi", "https://api.modrinth.com/v2");
    /**
     * A single HttpClient instance; HttpClient is thread-safe, so the concurrent async tasks all
     * share it.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(12))
            .build();

    /**
     * One search result. Missing optional fields become "" or 0, and the categories are already
     * prettified and held in an unmodifiable list.
     */
    public record PackHit(String projectId, String slug, String title, String description,
                          String author, String iconUrl, long downloads, long follows,
                          String updated, List<String> categories) {
    }

    /**
     * This version name is used both as the search facet and as the version filter, so projects
     * must list exactly this string to be found.
     */
    public static String gameVersion() {
        return SharedConstants.getCurrentVersion().name();
    }

    public static CompletableFuture<List<PackHit>> searchResourcePacks(String query) {
        return searchProjects(query, "resourcepack");
    }

    public static CompletableFuture<List<PackHit>> searchShaders(String query) {
        return searchProjects(query, "shader");
    }

    public static CompletableFuture<List<PackHit>> searchDatapacks(String query) {
        return searchProjects(query, "datapack");
    }

    private static CompletableFuture<List<PackHit>> searchProjects(String query, String projectType) {
        String mc = gameVersion();
        // Two facet groups are ANDed: the project type and the game version, built as
        // [["project_type:T"],["versions:V"]] and then URL-encoded.
        String facets = URLEncoder.encode(
                "[[\"project_type:" + projectType + "\"],[\"versions:" + mc + "\"]]",
                StandardCharsets.UTF_8);
        // A null or blank query is replaced by a single space, so the request always carries a
        // query term.
        String q = URLEncoder.encode(query == null || query.isBlank() ? " " : query, StandardCharsets.UTF_8);
        // Asks for at most 40 hits, ordered by the downloads index.
        String url = API + "/search?query=" + q + "&limit=40&index=downloads&facets=" + facets;

        // The URL is built on the calling thread; only the request and the parsing run
        // asynchronously.
        return CompletableFuture.supplyAsync(() -> parseSearchHits(url));
    }

    private static List<PackHit> parseSearchHits(String url) {
        try {
            HttpRequest req = HttpRequest.newBuilder(URI.create(url))
                    .header("User-Agent", "Nova-Client/0.2.0")
                    .GET()
                    .timeout(Duration.ofSeconds(20))
                    .build();
            // The HTTP status is not checked, so an error body only fails later, at JSON parsing
            // or field access, and lands in the catch.
            String body = HTTP.send(req, HttpResponse.BodyHandlers.ofString()).body();
            JsonObject root = JsonParser.parseString(body).getAsJsonObject();
            // If "hits" is absent, getAsJsonArray returns null and the loop throws
            // NullPointerException, which the catch turns into a failed search.
            JsonArray hits = root.getAsJsonArray("hits");
            List<PackHit> out = new ArrayList<>();
            for (JsonElement el : hits) {
                JsonObject h = el.getAsJsonObject();
                List<String> cats = new ArrayList<>();
                // Categories are optional; each raw tag is reformatted by prettyCategory.
                if (h.has("categories") && h.get("categories").isJsonArray()) {
                    for (JsonElement c : h.getAsJsonArray("categories")) {
                        cats.add(prettyCategory(c.getAsString()));
                    }
                }
                String author = "";
                if (h.has("author") && !h.get("author").isJsonNull()) {
                    author = h.get("author").getAsString();
                }
                String icon = "";
                if (h.has("icon_url") && !h.get("icon_url").isJsonNull()) {
                    icon = h.get("icon_url").getAsString();
                }
                String updated = "";
                if (h.has("date_modified") && !h.get("date_modified").isJsonNull()) {
                    updated = h.get("date_modified").getAsString();
                }

                // project_id and title are read without checks, so a hit missing either one fails
                // the whole search rather than being skipped.
                out.add(new PackHit(
                        h.get("project_id").getAsString(),
                        h.has("slug") ? h.get("slug").getAsString() : "",
                        h.get("title").getAsString(),
                        h.has("description") ? h.get("description").getAsString() : "",
                        author,
                        icon,
                        h.has("downloads") ? h.get("downloads").getAsLong() : 0L,
                        h.has("follows") ? h.get("follows").getAsLong() : 0L,
                        updated,
                        Collections.unmodifiableList(cats)));
            }
            return out;
        } catch (Exception e) {
            NovaConstants.LOGGER.error("Modrinth search failed", e);
            // Only the message is rethrown, so the future's exception holds readable text while
            // the full stack trace goes to the log.
            throw new RuntimeException(e.getMessage() == null ? "Search failed" : e.getMessage());
        }
    }

    /**
     * Fetches the raw bytes of any URL. The status is not checked, and errors wrap the original
     * exception without being logged.
     */
    public static CompletableFuture<byte[]> downloadBytes(String url) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                HttpRequest req = HttpRequest.newBuilder(URI.create(url))
                        .header("User-Agent", "Nova-Client/0.2.0")
                        .GET()
                        .timeout(Duration.ofSeconds(20))
                        .build();
                return HTTP.send(req, HttpResponse.BodyHandlers.ofByteArray()).body();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    public static CompletableFuture<String> installResourcePack(String projectId, String title) {
        return installProject(projectId, title, "resourcepacks");
    }

    public static CompletableFuture<String> installShader(String projectId, String title) {
        return installProject(projectId, title, "shaderpacks");
    }

    /**
     * folder is resolved against the game directory; "mods" also adds the fabric loader filter.
     * The result looks like "T installed", with the dependency note appended after " · " when it
     * is not blank.
     */
    public static CompletableFuture<String> installProject(String projectId, String title, String folder) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                String mc = gameVersion();
                JsonObject version = fetchLatestVersion(projectId, mc, folder.equals("mods"));
                // The main file is written before dependencies are processed, so a failing
                // dependency never removes it and only shows up in the note.
                downloadVersionFile(version, folder);

                // Dependency errors are caught per entry inside this call, so it adds to the
                // message rather than failing the install.
                String depNote = installVersionDependencies(version, mc);

                String base = title + " installed";
                return depNote.isBlank() ? base : base + " · " + depNote;
            } catch (Exception e) {
                NovaConstants.LOGGER.error("Modrinth install failed ({})", folder, e);
                throw new RuntimeException(e.getMessage() == null ? "Install failed" : e.getMessage());
            }
        });
    }

    /**
     * Datapacks go into a directory the caller supplies, and their dependencies are not processed.
     * The result joins the title and the saved file name with "|".
     */
    public static CompletableFuture<String> installDatapack(String projectId, String title, Path datapacksDir) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                JsonObject version = fetchLatestVersion(projectId, gameVersion(), false);
                return title + "|" + downloadVersionFile(version, datapacksDir).getFileName();
            } catch (Exception e) {
                NovaConstants.LOGGER.error("Modrinth install failed (datapack)", e);
                throw new RuntimeException(e.getMessage() == null ? "Install failed" : e.getMessage());
            }
        });
    }

    /**
     * Filters by game version, plus the fabric loader when fabric is set, and returns the first
     * entry the API lists. An empty list throws with a message naming the game version.
     */
    private static JsonObject fetchLatestVersion(String projectId, String mc, boolean fabric) throws Exception {
        String versionsParam = URLEncoder.encode("[\"" + mc + "\"]", StandardCharsets.UTF_8);
        String verUrl = API + "/project/" + projectId + "/version?game_versions=" + versionsParam;
        if (fabric) {
            verUrl += "&loaders=" + URLEncoder.encode("[\"fabric\"]", StandardCharsets.UTF_8);
        }
        HttpRequest verReq = HttpRequest.newBuilder(URI.create(verUrl))
                .header("User-Agent", "Nova-Client/0.2.0")
                .GET()
                .timeout(Duration.ofSeconds(20))
                .build();
        String verBody = HTTP.send(verReq, HttpResponse.BodyHandlers.ofString()).body();
        JsonArray versions = JsonParser.parseString(verBody).getAsJsonArray();
        if (versions.isEmpty()) {
            throw new RuntimeException("No version for Minecraft " + mc);
        }
        return versions.get(0).getAsJsonObject();
    }

    /**
     * Resolves a folder name such as "resourcepacks" against the game directory.
     */
    private static Path downloadVersionFile(JsonObject version, String folder) throws Exception {
        return downloadVersionFile(version, FabricLoader.getInstance().getGameDir().resolve(folder));
    }

    private static Path downloadVersionFile(JsonObject version, Path destDir) throws Exception {
        // Only the first entry of "files" is downloaded; an empty array throws.
        JsonObject file = version.getAsJsonArray("files").get(0).getAsJsonObject();
        String downloadUrl = file.get("url").getAsString();
        String filename = file.get("filename").getAsString();

        Files.createDirectories(destDir);
        // The file name comes from remote JSON. After normalising, it must sit strictly under the
        // target folder. For example "../options.txt" normalises to the parent directory and is
        // rejected, and "." equals base and is rejected too.
        Path base = destDir.toAbsolutePath().normalize();
        Path dest = base.resolve(filename).normalize();
        if (!dest.startsWith(base) || dest.equals(base)) {
            throw new RuntimeException("Invalid file name: " + filename);
        }
        HttpRequest dlReq = HttpRequest.newBuilder(URI.create(downloadUrl))
                .header("User-Agent", "Nova-Client/0.2.0")
                .GET()
                .timeout(Duration.ofMinutes(2))
                .build();
        // The body is streamed straight to disk and replaces any existing file with the same name.
        // The stream is closed by try-with-resources, and the request allows two minutes.
        try (InputStream in = HTTP.send(dlReq, HttpResponse.BodyHandlers.ofInputStream()).body()) {
            Files.copy(in, dest, StandardCopyOption.REPLACE_EXISTING);
        }
        return dest;
    }

    /**
     * Used for resource pack dependencies; the loader filter applies only when folder is "mods".
     */
    private static void downloadProjectToFolder(String projectId, String folder, String mc) throws Exception {
        JsonObject version = fetchLatestVersion(projectId, mc, "mods".equals(folder));
        downloadVersionFile(version, folder);
    }

    /**
     * Returns "" when there is no dependencies array. Incompatible, embedded and optional entries
     * are skipped, and a missing type counts as required. Each dependency is fetched on its own
     * with its own catch, so one failure never stops the rest.
     */
    private static String installVersionDependencies(JsonObject version, String mc) {
        if (!version.has("dependencies") || !version.get("dependencies").isJsonArray()) {
            return "";
        }
        JsonArray deps = version.getAsJsonArray("dependencies");
        List<String> installed = new ArrayList<>();
        List<String> needed = new ArrayList<>();
        List<String> failed = new ArrayList<>();

        for (JsonElement el : deps) {
            if (!el.isJsonObject()) {
                continue;
            }
            JsonObject dep = el.getAsJsonObject();
            String type = dep.has("dependency_type") ? dep.get("dependency_type").getAsString() : "required";
            if ("incompatible".equals(type) || "embedded".equals(type) || "optional".equals(type)) {
                continue;
            }
            // Entries without a project_id are skipped silently.
            if (!dep.has("project_id")) {
                continue;
            }
            String projectId = dep.get("project_id").getAsString();
            try {
                JsonObject project = fetchProject(projectId);
                // A project without project_type is handled as a mod.
                String projectType = project.has("project_type") ? project.get("project_type").getAsString() : "mod";
                String depTitle = project.has("title") ? project.get("title").getAsString() : projectId;
                if ("mod".equals(projectType)) {
                    if (isModProjectInstalled(projectId)) {
                        needed.add(depTitle + " (already installed)");
                        continue;
                    }
                    installModDependency(projectId, depTitle, mc);
                    installed.add(depTitle);
                } else if ("resourcepack".equals(projectType)) {
                    // Uses a file-name heuristic; see isPackInstalled.
                    if (isPackInstalled(depTitle)) {
                        needed.add(depTitle + " pack (already installed)");
                        continue;
                    }
                    downloadProjectToFolder(projectId, "resourcepacks", mc);
                    installed.add(depTitle + " pack");
                } else {
                    // Other types, such as shaders, are only listed for the user and never
                    // downloaded.
                    needed.add(depTitle + " (" + projectType + " — enable manually)");
                }
            } catch (Exception e) {
                // The failure is keyed by project id, because the title may not have been fetched
                // yet.
                failed.add(projectId + ": " + e.getMessage());
            }
        }

        // Example: one installed pack and one failure give "Also installed: A pack · ⚠ Missing:
        // id: message".
        List<String> parts = new ArrayList<>();
        if (!installed.isEmpty()) {
            parts.add("Also installed: " + String.join(", ", installed));
        }
        if (!needed.isEmpty()) {
            parts.add("Requires: " + String.join(", ", needed));
        }
        if (!failed.isEmpty()) {
            parts.add("⚠ Missing: " + String.join(", ", failed));
        }
        return String.join(" · ", parts);
    }

    /**
     * Always filters by the fabric loader and writes into the mods folder.
     */
    private static void installModDependency(String projectId, String title, String mc) throws Exception {
        JsonObject version = fetchLatestVersion(projectId, mc, true);
        downloadVersionFile(version, "mods");
    }

    /**
     * Fetched only to learn a dependency's type and title. The 15-second timeout is shorter than
     * the other requests.
     */
    private static JsonObject fetchProject(String projectId) throws Exception {
        HttpRequest req = HttpRequest.newBuilder(URI.create(API + "/project/" + projectId))
                .header("User-Agent", "Nova-Client/0.2.0")
                .GET()
                .timeout(Duration.ofSeconds(15))
                .build();
        return JsonParser.parseString(HTTP.send(req, HttpResponse.BodyHandlers.ofString()).body()).getAsJsonObject();
    }

    private static boolean isModProjectInstalled(String projectId) {
        Path mods = FabricLoader.getInstance().getGameDir().resolve("mods");
        if (!Files.exists(mods)) {
            return false;
        }
        // Installed mods are not matched to projects yet, so this always reports false.
        return false;
    }

    /**
     * A case-insensitive substring test on file names, with spaces turned into hyphens. "Dark
     * Mode" becomes "dark-mode", which matches "Dark-Mode-v2.zip" but not "DarkMode.zip".
     */
    private static boolean isPackInstalled(String title) {
        Path packs = FabricLoader.getInstance().getGameDir().resolve("resourcepacks");
        if (!Files.exists(packs)) {
            return false;
        }
        String needle = title.toLowerCase().replace(' ', '-');
        for (Path p : listFiles(packs)) {
            if (p.getFileName().toString().toLowerCase().contains(needle)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Listing errors are swallowed, so the caller gets an empty or partial list instead of an
     * exception.
     */
    private static List<Path> listFiles(Path dir) {
        List<Path> out = new ArrayList<>();
        try (java.util.stream.Stream<Path> list = Files.list(dir)) {
            list.forEach(out::add);
        } catch (Exception ignored) {
        }
        return out;
    }

    /**
     * "world-generation" becomes "World Generation" and "low_fire" becomes "Low Fire". Only the
     * first letter of each word is upper-cased and the rest is kept. Null or blank input is
     * returned unchanged.
     */
    private static String prettyCategory(String raw) {
        if (raw == null || raw.isBlank()) {
            return raw;
        }
        // Consecutive separators leave empty pieces, which the loop skips so no double spaces
        // appear.
        String[] parts = raw.replace('-', ' ').replace('_', ' ').split(" ");
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            if (p.isEmpty()) {
                continue;
            }
            if (!sb.isEmpty()) {
                sb.append(' ');
            }
            sb.append(Character.toUpperCase(p.charAt(0)));
            if (p.length() > 1) {
                sb.append(p.substring(1));
            }
        }
        return sb.toString();
    }
}
