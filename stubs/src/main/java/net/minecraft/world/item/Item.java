// Stand-in for Minecraft's Item (host type; not the real game).
package net.minecraft.world.item;

import java.util.Map;

import net.minecraft.core.component.DataComponentType;

public class Item {
	final int maxStackSize;
	final int maxDamage;
	final Map<DataComponentType<?>, Object> components;

	/** maxDamage 0 means the item does not wear out; components are the item's defaults (food, ...). */
	public Item(int maxStackSize, int maxDamage, Map<DataComponentType<?>, Object> components) {
		this.maxStackSize = maxStackSize;
		this.maxDamage = maxDamage;
		this.components = Map.copyOf(components);
	}

	/** What a tooltip is built for; the stand-in carries nothing in it. */
	public interface TooltipContext {
	}
}
