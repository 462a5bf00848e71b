// Stand-in for Minecraft's render type factory (host type; not the real game).
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public final class RenderTypes {
	private static final RenderType LINES = new RenderType("lines", null);

	private RenderTypes() {
	}

	public static RenderType lines() {
		return LINES;
	}

	public static RenderType itemEntityTranslucentCull(Identifier texture) {
		// A new instance every call, where the game memoizes one per texture.
		return new RenderType("item_entity_translucent_cull", texture);
	}

	public static RenderType entityCutout(Identifier texture) {
		return new RenderType("entity_cutout", texture);
	}
}
