// Stand-in for Minecraft's render state of a dropped item (host type; not the real game).
package net.minecraft.client.renderer.entity.state;

import net.minecraft.resources.Identifier;

import org.joml.Vector3f;

public class ItemEntityRenderState {
	public double x;
	public double y;
	public double z;
	public float ageInTicks;
	public float bobOffset;
	public Identifier item;
	/** Host side: the way the drawn item's face pointed (unit vector), set when it was drawn. */
	public final Vector3f facing = new Vector3f();

	public ItemEntityRenderState() {
	}
}
