// Stand-in for Minecraft's ItemEntity, a dropped item (host type; not the real game).
package net.minecraft.world.entity.item;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

public class ItemEntity extends Entity {
	private final ItemStack item;
	/** Where in its bob and spin the item starts, in radians. */
	public final float bobOffs;

	public ItemEntity(UUID uuid, ItemStack item) {
		super(uuid, 0.25f, 0.25f);
		this.item = item;
		// Fixed by the UUID here; the game picks it at random.
		this.bobOffs = (uuid.hashCode() & 0xFFFF) / 65536.0f * (float) (Math.PI * 2);
	}

	public ItemStack getItem() {
		return item;
	}
}
