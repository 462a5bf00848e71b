// Stand-in for Minecraft's item constants, a few items of each kind (host type; not the real game).
package net.minecraft.world.item;

import java.util.Map;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.component.DamageResistant;
import net.minecraft.world.item.enchantment.Enchantable;

/**
 * Only these four items exist here, unlike Minecraft, whose Items class registers every vanilla
 * item.
 */
public final class Items {
	public static final Item STONE = register("stone", new Item(64, 0, Map.of()));
	public static final Item APPLE = register("apple", new Item(64, 0, Map.of(DataComponents.FOOD, new FoodProperties(4, 2.4f))));
	public static final Item DIAMOND_SWORD = register("diamond_sword",
			new Item(1, 1561, Map.of(DataComponents.ENCHANTABLE, new Enchantable(10))));
	public static final Item NETHERITE_INGOT = register("netherite_ingot",
			new Item(64, 0, Map.of(DataComponents.DAMAGE_RESISTANT, new DamageResistant("is_fire"))));

	private Items() {
	}

	private static Item register(String name, Item item) {
		return BuiltInRegistries.ITEM.register(Identifier.withDefaultNamespace(name), item);
	}
}
