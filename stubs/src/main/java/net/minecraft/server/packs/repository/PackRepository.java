// Stand-in for Minecraft's PackRepository, the data packs of a world (host type; not the real game).
package net.minecraft.server.packs.repository;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

public class PackRepository {
	private final Path datapacksDir;
	private final Map<String, Pack> available = new LinkedHashMap<>();
	private final Set<String> selected = new LinkedHashSet<>();

	public PackRepository(Path datapacksDir) {
		this.datapacksDir = datapacksDir;
	}

	/**
	 * Scans the datapacks folder: each {@code .zip} file and each folder is a pack with the id
	 * {@code file/<name>}. Selected ids whose pack is gone are dropped.
	 */
	public void reload() {
		available.clear();
		if (Files.isDirectory(datapacksDir)) {
			try (Stream<Path> entries = Files.list(datapacksDir)) {
				for (Path p : entries.sorted().toList()) {
					String name = p.getFileName().toString();
					// Any folder or .zip counts here; the game also needs a readable pack.mcmeta
					// and offers built-in packs such as vanilla.
					if (Files.isDirectory(p) || name.endsWith(".zip")) {
						available.put("file/" + name, new Pack("file/" + name, p));
					}
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		selected.retainAll(available.keySet());
	}

	public Collection<Pack> getAvailablePacks() {
		return List.copyOf(available.values());
	}

	public Pack getPack(String id) {
		return available.get(id);
	}

	public Collection<String> getSelectedIds() {
		return List.copyOf(selected);
	}

	/** Selects the given ids that name an available pack, in order. */
	public void setSelected(Collection<String> ids) {
		selected.clear();
		for (String id : ids) {
			if (available.containsKey(id)) selected.add(id);
		}
	}
}
