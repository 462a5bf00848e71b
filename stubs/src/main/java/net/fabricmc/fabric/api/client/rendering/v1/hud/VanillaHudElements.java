// Stand-in for Fabric API's VanillaHudElements (host type; not the real Fabric API).
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import net.minecraft.resources.Identifier;

public final class VanillaHudElements {
	/**
	 * Fabric API also defines ids for many other vanilla HUD layers.
	 */
	public static final Identifier CHAT = Identifier.withDefaultNamespace("chat");

	private VanillaHudElements() {
	}
}
