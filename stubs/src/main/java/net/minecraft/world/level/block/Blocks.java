// Stand-in for Minecraft's block constants (host type; not the real game).
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.MapColor;

public final class Blocks {
	public static final Block AIR = BuiltInRegistries.BLOCK.register(Identifier.withDefaultNamespace("air"), new Block(MapColor.NONE));

	private Blocks() {
	}
}
