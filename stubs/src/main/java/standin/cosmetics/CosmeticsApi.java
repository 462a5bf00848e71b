// Stand-in for the cosmetics cloud API that CosmeticCloudSync calls (an outside web service; not the real one):
// POST /api/cosmetics stores the JSON body under its uuid, GET /api/cosmetics?uuids=a,b answers what was stored.
package standin.cosmetics;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class CosmeticsApi {
	private CosmeticsApi() {
	}

	/** {@code CosmeticsApi [port]}: serves on 127.0.0.1 (port 8787 if left out, 0 for any free one). */
	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8787);
		System.out.println("Cosmetics API stand-in on http://127.0.0.1:" + server.getAddress().getPort());
	}

	public static HttpServer start(int port) throws IOException {
		Map<String, JsonObject> stored = new ConcurrentHashMap<>();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/api/cosmetics", ex -> {
			try {
				if ("POST".equals(ex.getRequestMethod())) {
					JsonObject body = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
					stored.put(body.get("uuid").getAsString(), body);
					send(ex, 200, "{}");
				} else if ("GET".equals(ex.getRequestMethod())) {
					String query = ex.getRequestURI().getRawQuery();
					JsonObject found = new JsonObject();
					if (query != null && query.startsWith("uuids=")) {
						for (String uuid : URLDecoder.decode(query.substring(6), StandardCharsets.UTF_8).split(",")) {
							if (stored.containsKey(uuid)) found.add(uuid, stored.get(uuid));
						}
					}
					JsonObject answer = new JsonObject();
					answer.add("cosmetics", found);
					send(ex, 200, answer.toString());
				} else {
					send(ex, 405, "{}");
				}
			} catch (RuntimeException e) {
				send(ex, 400, "{}");
			} finally {
				ex.close();
			}
		});
		server.start();
		return server;
	}

	private static void send(HttpExchange ex, int status, String json) throws IOException {
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(status, bytes.length);
		ex.getResponseBody().write(bytes);
	}
}
