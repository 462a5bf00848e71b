// Stand-in for Minecraft's Heightmap kinds (host type; not the real game).
package net.minecraft.world.level.levelgen;

public final class Heightmap {
	private Heightmap() {
	}

	public enum Types {
		/** The height just above the highest block that is not air. */
		WORLD_SURFACE
	}
}
