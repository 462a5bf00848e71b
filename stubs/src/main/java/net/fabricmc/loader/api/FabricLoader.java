// Stand-in for Fabric Loader's FabricLoader (host type; not the real loader).
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.loader.api.metadata.ModMetadata;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FabricLoader {
	private static final Logger LOGGER = LoggerFactory.getLogger("FabricLoader");
	private static FabricLoader instance;

	private final Map<String, ModContainer> mods;

	private FabricLoader(Map<String, ModContainer> mods) {
		this.mods = Collections.unmodifiableMap(mods);
	}

	public static synchronized FabricLoader getInstance() {
		if (instance == null) {
			instance = new FabricLoader(discoverMods(FabricLoader.class.getClassLoader()));
		}
		return instance;
	}

	/** The game directory: system property {@code nova.gameDir}, else the working directory. */
	public Path getGameDir() {
		return Path.of(System.getProperty("nova.gameDir", System.getProperty("user.dir"))).toAbsolutePath().normalize();
	}

	public Path getConfigDir() {
		Path dir = getGameDir().resolve("config");
		try {
			Files.createDirectories(dir);
		} catch (IOException e) {
			throw new UncheckedIOException("Cannot create config directory " + dir, e);
		}
		return dir;
	}

	public boolean isModLoaded(String id) {
		return mods.containsKey(id);
	}

	public Optional<ModContainer> getModContainer(String id) {
		return Optional.ofNullable(mods.get(id));
	}

	/**
	 * Only mods with a fabric.mod.json on the class path appear; Fabric Loader also lists built-in
	 * ones such as minecraft and java.
	 */
	public Collection<ModContainer> getAllMods() {
		return mods.values();
	}

	private static Map<String, ModContainer> discoverMods(ClassLoader loader) {
		Map<String, ModContainer> found = new LinkedHashMap<>();
		Enumeration<URL> urls;
		try {
			urls = loader.getResources("fabric.mod.json");
		} catch (IOException e) {
			throw new UncheckedIOException("Cannot list fabric.mod.json files", e);
		}
		for (URL url : Collections.list(urls)) {
			try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
				JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
				String id = json.get("id").getAsString();
				// A missing version becomes 0 here, while Fabric Loader rejects such metadata.
				String version = json.has("version") ? json.get("version").getAsString() : "0";
				// Fabric Loader refuses to start on a duplicate id; here the first one found wins.
				if (found.putIfAbsent(id, new Mod(new Metadata(id, new ModVersion(version)))) != null) {
					LOGGER.warn("Duplicate mod id {} in {} ignored", id, url);
				}
			} catch (IOException | RuntimeException e) {
				// Fabric Loader stops with an error on malformed metadata instead of skipping it.
				LOGGER.warn("Skipping unreadable {}: {}", url, e.toString());
			}
		}
		return found;
	}

	private record ModVersion(String getFriendlyString) implements Version {
	}

	private record Metadata(String getId, Version getVersion) implements ModMetadata {
	}

	private record Mod(ModMetadata getMetadata) implements ModContainer {
	}
}
