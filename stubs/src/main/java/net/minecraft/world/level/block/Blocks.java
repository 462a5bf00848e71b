// Stand-in for Minecraft's block constants (host type; not the real game).
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.MapColor;

/**
 * Only nine blocks are registered here, unlike Minecraft's Blocks, which holds every vanilla
 * block.
 */
public final class Blocks {
	public static final Block AIR = BuiltInRegistries.BLOCK.register(Identifier.withDefaultNamespace("air"), new Block(MapColor.NONE));
	public static final Block STONE = register("stone", 0x707070);
	public static final Block DIRT = register("dirt", 0x976D4D);
	public static final Block GRASS_BLOCK = register("grass_block", 0x7FB238);
	public static final Block WATER = register("water", 0x4040FF);
	public static final Block COAL_ORE = register("coal_ore", 0x707070);
	public static final Block IRON_ORE = register("iron_ore", 0x707070);
	public static final Block DIAMOND_ORE = register("diamond_ore", 0x707070);
	public static final Block OAK_LEAVES = register("oak_leaves", 0x007C00);

	private Blocks() {
	}

	private static Block register(String name, int rgb) {
		return BuiltInRegistries.BLOCK.register(Identifier.withDefaultNamespace(name), new Block(new MapColor(rgb)));
	}
}
