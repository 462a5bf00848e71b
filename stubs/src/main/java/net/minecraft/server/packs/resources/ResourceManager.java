// Stand-in for Minecraft's ResourceManager (host type; not the real game): finds assets/<ns>/<path> on the class path.
package net.minecraft.server.packs.resources;

import java.net.URL;
import java.util.Optional;

import net.minecraft.resources.Identifier;

public class ResourceManager {
	public ResourceManager() {
	}

	public Optional<Resource> getResource(Identifier id) {
		String text = id.toString();
		int colon = text.indexOf(':');
		String namespace = colon < 0 ? "minecraft" : text.substring(0, colon);
		String path = text.substring(colon + 1);
		// Looks only on the class path; the game's manager searches the loaded resource packs.
		URL url = ResourceManager.class.getClassLoader().getResource("assets/" + namespace + "/" + path);
		return url == null ? Optional.empty() : Optional.of(new Resource(url));
	}
}
