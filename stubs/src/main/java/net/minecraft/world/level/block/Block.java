// Stand-in for Minecraft's Block; its id is its key in BuiltInRegistries.BLOCK (host type; not the real game).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;

public class Block {
	private final MapColor mapColor;
	private final BlockState defaultState;

	public Block(MapColor mapColor) {
		this.mapColor = mapColor;
		this.defaultState = new BlockState(this);
	}

	public MapColor defaultMapColor() {
		return mapColor;
	}

	public BlockState defaultBlockState() {
		return defaultState;
	}
}
