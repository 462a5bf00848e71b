// Stand-in for Minecraft's ItemEntity, a dropped item (host type; not the real game).
package net.minecraft.world.entity.item;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

public class ItemEntity extends Entity {
	private final ItemStack item;

	public ItemEntity(UUID uuid, ItemStack item) {
		super(uuid, 0.25f, 0.25f);
		this.item = item;
	}

	public ItemStack getItem() {
		return item;
	}
}
