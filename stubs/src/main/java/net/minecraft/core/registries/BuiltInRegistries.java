// Stand-in for Minecraft's built-in registries (host type; not the real game).
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
	/**
	 * Both registries start empty here, unlike the game's, which hold every vanilla item and
	 * block.
	 */
	public static final Registry<Item> ITEM = new Registry<>();
	public static final Registry<Block> BLOCK = new Registry<>();

	private BuiltInRegistries() {
	}
}
