// Stand-in for Minecraft's ItemStack (host type; not the real game).
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class ItemStack {
	private final Item item;
	private int count;
	private int damage;

	public ItemStack(Item item, int count) {
		this.item = Objects.requireNonNull(item);
		this.count = count;
	}

	public boolean isEmpty() {
		return count <= 0;
	}

	public Item getItem() {
		return item;
	}

	public int getCount() {
		return count;
	}

	public int getMaxStackSize() {
		return item.maxStackSize;
	}

	public boolean isDamageableItem() {
		return item.maxDamage > 0;
	}

	public int getMaxDamage() {
		return item.maxDamage;
	}

	public int getDamageValue() {
		return damage;
	}

	@SuppressWarnings("unchecked")
	public <T> T get(DataComponentType<T> type) {
		// Only the item's defaults; the game's stack can carry its own components.
		return (T) item.components.get(type);
	}

	/** The tooltip: the item's id, then the lines the ItemTooltipCallback listeners add. */
	public List<Component> getTooltipLines(Item.TooltipContext context, Player player, TooltipFlag flag) {
		List<Component> lines = new ArrayList<>();
		// The registry id here; the game starts with the stack's display name.
		lines.add(Component.literal(String.valueOf(BuiltInRegistries.ITEM.getKey(item))));
		for (ItemTooltipCallback listener : ItemTooltipCallback.EVENT.listeners()) {
			listener.getTooltip(this, context, flag, lines);
		}
		return lines;
	}
}
