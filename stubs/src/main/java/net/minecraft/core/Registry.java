// Stand-in for Minecraft's registry of game objects by id (host type; not the real game).
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class Registry<T> {
	private final Map<T, Identifier> keys = new IdentityHashMap<>();

	/**
	 * Registration works at any time here, while the game's built-in registries reject new entries
	 * once they are frozen after startup.
	 */
	public <V extends T> V register(Identifier id, V value) {
		if (keys.containsValue(id)) throw new IllegalStateException("Duplicate registration: " + id);
		keys.put(value, id);
		return value;
	}

	/** The value registered under the id, or null. */
	public T getValue(Identifier id) {
		for (Map.Entry<T, Identifier> entry : keys.entrySet()) {
			if (entry.getValue().equals(id)) return entry.getKey();
		}
		return null;
	}

	/** The id the value was registered under, or null. */
	public Identifier getKey(T value) {
		return keys.get(value);
	}
}
