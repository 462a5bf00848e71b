// Stand-in for Minecraft's render state of a dropped item (host type; not the real game).
package net.minecraft.client.renderer.entity.state;

public class ItemEntityRenderState {
	public ItemEntityRenderState() {
	}
}
