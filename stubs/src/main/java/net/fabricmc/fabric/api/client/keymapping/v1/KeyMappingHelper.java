// Stand-in for Fabric API's KeyMappingHelper (host type; not the real Fabric API).
package net.fabricmc.fabric.api.client.keymapping.v1;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

public final class KeyMappingHelper {
	private static final List<KeyMapping> REGISTERED = new CopyOnWriteArrayList<>();

	private KeyMappingHelper() {
	}

	public static KeyMapping registerKeyMapping(KeyMapping keyMapping) {
		// Registering the same mapping, or two with one name, is accepted here, unlike Fabric API,
		// which throws.
		REGISTERED.add(Objects.requireNonNull(keyMapping, "keyMapping"));
		Minecraft client = Minecraft.peekInstance();
		if (client != null && client.options != null) {
			client.options.refreshKeyMappings();
		}
		return keyMapping;
	}

	/** Host lookup: the mappings registered so far, in order. */
	public static List<KeyMapping> registered() {
		return List.copyOf(REGISTERED);
	}
}
