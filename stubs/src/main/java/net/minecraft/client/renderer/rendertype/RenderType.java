// Stand-in for Minecraft's RenderType, how a batch of vertices is drawn (host type; not the real game).
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public class RenderType {
	private final String name;
	private final Identifier texture;

	public RenderType(String name, Identifier texture) {
		this.name = name;
		this.texture = texture;
	}

	public String name() {
		return name;
	}

	/** The texture drawn with, or null. */
	public Identifier texture() {
		return texture;
	}

	@Override
	public String toString() {
		return texture == null ? name : name + "[" + texture + "]";
	}
}
