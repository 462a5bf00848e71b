// Stand-in for Minecraft's OptionInstance, one setting's value (host type; not the real game).
package net.minecraft.client;

import java.util.Objects;

public class OptionInstance<T> {
	private final String key;
	private T value;

	public OptionInstance(String key, T initialValue) {
		this.key = key;
		this.value = Objects.requireNonNull(initialValue);
	}

	/** The name the option is saved under. */
	public String key() {
		return key;
	}

	public T get() {
		return value;
	}

	public void set(T value) {
		// Kept without the game's check against allowed values.
		this.value = Objects.requireNonNull(value, key);
	}
}
