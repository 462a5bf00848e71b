// Stand-in for Minecraft's texture base (host type; not the real game).
package net.minecraft.client.renderer.texture;

/**
 * close does nothing here, where the game's texture frees its GPU texture.
 */
public abstract class AbstractTexture implements AutoCloseable {
	/** Frees what the texture holds; the TextureManager calls it on release or replacement. */
	@Override
	public void close() {
	}
}
