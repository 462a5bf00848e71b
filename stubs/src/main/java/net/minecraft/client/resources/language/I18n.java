// Stand-in for Minecraft's I18n (host type; not the real game).
package net.minecraft.client.resources.language;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;

/** English translations from assets/<namespace>/lang/en_us.json of the game and each mod, loaded once. */
public final class I18n {
	private static final Pattern PLACEHOLDER = Pattern.compile("%(?:(\\d+)\\$)?([sd%])");
	private static Map<String, String> entries;

	private I18n() {
	}

	/** The translation of key (the key itself if unknown) with %s / %1$s filled from args. */
	public static String get(String key, Object... args) {
		String pattern = entries().getOrDefault(key, key);
		StringBuilder out = new StringBuilder();
		Matcher m = PLACEHOLDER.matcher(pattern);
		int next = 0;
		while (m.find()) {
			int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
			String value = m.group(2).equals("%") ? "%" : index < args.length ? String.valueOf(args[index]) : m.group();
			m.appendReplacement(out, Matcher.quoteReplacement(value));
		}
		return m.appendTail(out).toString();
	}

	/**
	 * Reads only the en_us files, once, whatever language the player chose; the game's I18n
	 * follows the selected language and is refreshed when resources reload.
	 */
	private static synchronized Map<String, String> entries() {
		if (entries != null) return entries;
		List<String> namespaces = new ArrayList<>(List.of("minecraft"));
		for (ModContainer mod : FabricLoader.getInstance().getAllMods()) {
			namespaces.add(mod.getMetadata().getId());
		}
		Map<String, String> table = new HashMap<>();
		try {
			for (String namespace : namespaces) {
				for (URL url : Collections.list(I18n.class.getClassLoader().getResources("assets/" + namespace + "/lang/en_us.json"))) {
					try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
						for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(in).getAsJsonObject().entrySet()) {
							table.put(e.getKey(), e.getValue().getAsString());
						}
					}
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException("Cannot read language files", e);
		}
		return entries = table;
	}
}
