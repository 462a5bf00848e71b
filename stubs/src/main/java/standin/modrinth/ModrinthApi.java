// Stand-in for Modrinth's web API v2 that ModrinthClient calls (an outside web service; not the real one): search,
// projects, project versions and the file and icon downloads they link to, answered from a catalog folder.
package standin.modrinth;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Catalog layout: one folder a project, named by its id, holding {@code project.json} (slug, title, description,
 * author, project_type, categories, downloads, follows, date_modified), {@code versions.json} (an array, newest
 * first, of version_number, game_versions, loaders, files [{filename}], dependencies [{project_id,
 * dependency_type}]), the files those versions name and an optional {@code icon.png}.
 */
public final class ModrinthApi {
	private final Path root;
	private final String base;

	private ModrinthApi(Path root, String base) {
		this.root = root;
		this.base = base;
	}

	/** {@code ModrinthApi [port] [catalog]}: serves on 127.0.0.1 (port 8788, catalog examples/catalog if left out). */
	public static void main(String[] args) throws IOException {
		Path catalog = Path.of(args.length > 1 ? args[1] : "examples/catalog");
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8788, catalog);
		System.out.println("Modrinth API stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/v2 serving " + catalog);
	}

	public static HttpServer start(int port, Path catalog) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		ModrinthApi api = new ModrinthApi(catalog.toAbsolutePath().normalize(), "http://127.0.0.1:" + server.getAddress().getPort());
		server.createContext("/v2/", ex -> {
			try {
				String[] path = ex.getRequestURI().getPath().substring(4).split("/");
				Map<String, String> query = query(ex.getRequestURI().getRawQuery());
				// Projects are found only by folder id, unlike Modrinth, which also accepts a
				// project's slug in the /project path.
				JsonElement answer = path.length == 1 && path[0].equals("search") ? api.search(query)
						: path.length == 2 && path[0].equals("project") ? api.project(path[1])
						: path.length == 3 && path[0].equals("project") && path[2].equals("version") ? api.versions(path[1], query)
						: null;
				send(ex, answer == null ? 404 : 200, "application/json",
						(answer == null ? "{\"error\":\"not_found\"}" : answer.toString()).getBytes(StandardCharsets.UTF_8));
			} catch (RuntimeException e) {
				send(ex, 400, "application/json", "{\"error\":\"invalid_input\"}".getBytes(StandardCharsets.UTF_8));
			}
		});
		server.createContext("/files/", ex -> {
			Path file = api.root.resolve(ex.getRequestURI().getPath().substring(7)).normalize();
			boolean ok = file.startsWith(api.root) && Files.isRegularFile(file);
			send(ex, ok ? 200 : 404, "application/octet-stream", ok ? Files.readAllBytes(file) : new byte[0]);
		});
		server.start();
		return server;
	}

	/** The project of that id with its id, icon_url and game_versions added, or null if the catalog has none. */
	private JsonObject project(String id) {
		Path dir = root.resolve(id).normalize();
		if (!root.equals(dir.getParent()) || !Files.isRegularFile(dir.resolve("project.json"))) return null;
		JsonObject project = read(dir.resolve("project.json")).getAsJsonObject();
		project.addProperty("id", id);
		project.addProperty("project_id", id);
		if (Files.isRegularFile(dir.resolve("icon.png"))) project.addProperty("icon_url", url(id, "icon.png"));
		JsonArray gameVersions = new JsonArray();
		for (JsonElement v : versionList(id)) {
			for (JsonElement g : v.getAsJsonObject().getAsJsonArray("game_versions")) {
				if (!gameVersions.contains(g)) gameVersions.add(g);
			}
		}
		project.add("game_versions", gameVersions);
		return project;
	}

	/** {@code query} (in title, description or slug), {@code facets} (AND of ORs of "field:value"), {@code index}, {@code limit}. */
	private JsonObject search(Map<String, String> query) {
		String text = query.getOrDefault("query", "").trim().toLowerCase(Locale.ROOT);
		JsonArray facets = JsonParser.parseString(query.getOrDefault("facets", "[]")).getAsJsonArray();
		List<JsonObject> hits = new ArrayList<>();
		try (Stream<Path> dirs = Files.list(root)) {
			for (Path dir : dirs.sorted().toList()) {
				JsonObject hit = project(dir.getFileName().toString());
				if (hit == null) continue;
				hit.add("versions", hit.get("game_versions"));
				// This is a plain substring match over title, description and slug, unlike
				// Modrinth's ranked, typo-tolerant full-text search.
				String words = (str(hit, "title") + " " + str(hit, "description") + " " + str(hit, "slug")).toLowerCase(Locale.ROOT);
				if (words.contains(text) && matches(hit, facets)) hits.add(hit);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		// Any other index, relevance and newest included, keeps the catalog's folder-name order,
		// unlike Modrinth, which ranks by relevance or by creation date.
		String index = query.getOrDefault("index", "relevance");
		if (index.equals("downloads") || index.equals("follows")) {
			hits.sort(Comparator.comparingLong((JsonObject h) -> h.has(index) ? h.get(index).getAsLong() : 0).reversed());
		} else if (index.equals("updated")) {
			hits.sort(Comparator.comparing((JsonObject h) -> str(h, "date_modified")).reversed());
		}
		// An offset parameter is ignored and offset is always answered as 0, unlike Modrinth,
		// which pages through hits by offset.
		int limit = Integer.parseInt(query.getOrDefault("limit", "10"));
		JsonArray page = new JsonArray();
		hits.stream().limit(limit).forEach(page::add);
		JsonObject answer = new JsonObject();
		answer.add("hits", page);
		answer.addProperty("offset", 0);
		answer.addProperty("limit", limit);
		answer.addProperty("total_hits", hits.size());
		return answer;
	}

	private static boolean matches(JsonObject hit, JsonArray facets) {
		for (JsonElement group : facets) {
			boolean any = false;
			for (JsonElement facet : group.getAsJsonArray()) {
				String[] kv = facet.getAsString().split(":", 2);
				JsonElement field = hit.get(kv[0]);
				JsonPrimitive value = new JsonPrimitive(kv[1]);
				any |= field != null && (field.isJsonArray() ? field.getAsJsonArray().contains(value) : field.equals(value));
			}
			if (!any) return false;
		}
		return true;
	}

	/** The project's versions for any of the {@code game_versions} and {@code loaders} asked, files linked. */
	private JsonArray versions(String id, Map<String, String> query) {
		if (project(id) == null) return null;
		JsonArray gameVersions = query.containsKey("game_versions") ? JsonParser.parseString(query.get("game_versions")).getAsJsonArray() : null;
		JsonArray loaders = query.containsKey("loaders") ? JsonParser.parseString(query.get("loaders")).getAsJsonArray() : null;
		JsonArray out = new JsonArray();
		for (JsonElement el : versionList(id)) {
			JsonObject v = el.getAsJsonObject();
			if (gameVersions != null && !anyIn(gameVersions, v.getAsJsonArray("game_versions"))) continue;
			if (loaders != null && !anyIn(loaders, v.getAsJsonArray("loaders"))) continue;
			v.addProperty("project_id", id);
			for (JsonElement file : v.getAsJsonArray("files")) {
				file.getAsJsonObject().addProperty("url", url(id, str(file.getAsJsonObject(), "filename")));
			}
			out.add(v);
		}
		return out;
	}

	private JsonArray versionList(String id) {
		Path file = root.resolve(id).resolve("versions.json");
		return Files.isRegularFile(file) ? read(file).getAsJsonArray() : new JsonArray();
	}

	private static boolean anyIn(JsonArray wanted, JsonArray have) {
		for (JsonElement w : wanted) {
			if (have != null && have.contains(w)) return true;
		}
		return false;
	}

	private String url(String id, String fileName) {
		return base + "/files/" + id + "/" + URLEncoder.encode(fileName, StandardCharsets.UTF_8).replace("+", "%20");
	}

	private static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	private static JsonElement read(Path file) {
		try {
			return JsonParser.parseString(Files.readString(file));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> out = new HashMap<>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			out.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return out;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		try (ex) {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			ex.getResponseBody().write(body);
		}
	}
}
