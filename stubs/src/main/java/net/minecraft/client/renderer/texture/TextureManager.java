// Stand-in for Minecraft's TextureManager (host type; not the real game): textures registered by id.
package net.minecraft.client.renderer.texture;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.Identifier;

public class TextureManager {
	private final Map<String, AbstractTexture> textures = new ConcurrentHashMap<>();

	public TextureManager() {
	}

	public void register(Identifier id, AbstractTexture texture) {
		AbstractTexture old = textures.put(id.toString(), texture);
		if (old != null && old != texture) old.close();
	}

	/** The texture registered under this id, or null. */
	public AbstractTexture getTexture(Identifier id) {
		// Null when absent here, where the game's manager loads the id from resources as a texture
		// instead.
		return textures.get(id.toString());
	}

	public void release(Identifier id) {
		AbstractTexture old = textures.remove(id.toString());
		if (old != null) old.close();
	}
}
