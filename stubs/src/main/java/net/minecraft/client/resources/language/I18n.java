// Stand-in for Minecraft's I18n (host type; not the real game).
package net.minecraft.client.resources.language;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** English translations from every assets/<namespace>/lang/en_us.json on the class path, loaded once. */
public final class I18n {
	private static final Pattern LANG_ENTRY = Pattern.compile("assets/[^/]+/lang/en_us\\.json");
	private static final Pattern PLACEHOLDER = Pattern.compile("%(?:(\\d+)\\$)?([sd%])");

	private I18n() {
	}

	/** The translation of key (the key itself if unknown) with %s / %1$s filled from args. */
	public static String get(String key, Object... args) {
		String pattern = Table.ENTRIES.getOrDefault(key, key);
		return args.length == 0 && pattern.indexOf('%') < 0 ? pattern : format(pattern, args);
	}

	private static String format(String pattern, Object[] args) {
		StringBuilder out = new StringBuilder();
		Matcher m = PLACEHOLDER.matcher(pattern);
		int next = 0;
		while (m.find()) {
			String replacement;
			if (m.group(2).equals("%")) {
				replacement = "%";
			} else {
				int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
				replacement = index >= 0 && index < args.length ? String.valueOf(args[index]) : m.group();
			}
			m.appendReplacement(out, Matcher.quoteReplacement(replacement));
		}
		m.appendTail(out);
		return out.toString();
	}

	/** Loaded on first use. */
	private static final class Table {
		static final Map<String, String> ENTRIES = load();

		private static Map<String, String> load() {
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			if (loader == null) {
				loader = I18n.class.getClassLoader();
			}
			Map<String, String> entries = new HashMap<>();
			Set<String> seenJars = new HashSet<>();
			try {
				for (URL url : Collections.list(loader.getResources("assets"))) {
					if (url.getProtocol().equals("file")) {
						loadDirectory(Path.of(url.toURI()), entries);
					} else if (url.getProtocol().equals("jar")) {
						JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
						if (seenJars.add(jar.getName())) {
							loadJar(jar, entries);
						}
					}
				}
				// Jars without directory entries are not found through getResources("assets").
				for (String element : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
					File file = new File(element);
					if (file.isFile() && element.endsWith(".jar") && seenJars.add(file.getPath())) {
						try (JarFile jar = new JarFile(file)) {
							loadJar(jar, entries);
						}
					}
				}
			} catch (IOException e) {
				throw new UncheckedIOException("Cannot read language files", e);
			} catch (URISyntaxException e) {
				throw new IllegalStateException("Cannot read language files", e);
			}
			return Map.copyOf(entries);
		}

		private static void loadDirectory(Path assets, Map<String, String> entries) throws IOException {
			try (Stream<Path> namespaces = Files.list(assets)) {
				for (Path namespace : (Iterable<Path>) namespaces::iterator) {
					Path file = namespace.resolve("lang").resolve("en_us.json");
					if (Files.isRegularFile(file)) {
						try (InputStream in = Files.newInputStream(file)) {
							read(in, entries);
						}
					}
				}
			}
		}

		private static void loadJar(JarFile jar, Map<String, String> entries) throws IOException {
			for (JarEntry entry : Collections.list(jar.entries())) {
				if (LANG_ENTRY.matcher(entry.getName()).matches()) {
					try (InputStream in = jar.getInputStream(entry)) {
						read(in, entries);
					}
				}
			}
		}

		private static void read(InputStream in, Map<String, String> entries) throws IOException {
			try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
				JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
				for (Map.Entry<String, JsonElement> e : json.entrySet()) {
					entries.put(e.getKey(), e.getValue().getAsString());
				}
			}
		}
	}
}
