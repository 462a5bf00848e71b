// Stand-in for Minecraft's ClientLevel, the world as the client sees it (host type; not the real game).
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public class ClientLevel {
	/** Where the blocks come from. */
	public interface Terrain {
		BlockState getBlockState(int x, int y, int z);

		default boolean hasChunk(int chunkX, int chunkZ) {
			return true;
		}
	}

	private final int minY;
	private final int height;
	private final Terrain terrain;
	private final List<Entity> entities = new ArrayList<>();
	private long clockTime;

	public ClientLevel(int minY, int height, Terrain terrain) {
		this.minY = minY;
		this.height = height;
		this.terrain = terrain;
	}

	/** Advances the day clock by one tick. */
	public void tick() {
		clockTime++;
	}

	public long getOverworldClockTime() {
		return clockTime;
	}

	public void addEntity(Entity entity) {
		entities.add(entity);
	}

	public void removeEntity(Entity entity) {
		entities.remove(entity);
	}

	public Iterable<Entity> entitiesForRendering() {
		return Collections.unmodifiableList(entities);
	}

	public List<AbstractClientPlayer> players() {
		List<AbstractClientPlayer> players = new ArrayList<>();
		for (Entity e : entities) {
			if (e instanceof AbstractClientPlayer p) players.add(p);
		}
		return players;
	}

	public int getMinY() {
		return minY;
	}

	/** Whether the chunk holding block column (x, z) is loaded. */
	public boolean hasChunkAt(int x, int z) {
		return terrain.hasChunk(x >> 4, z >> 4);
	}

	public BlockState getBlockState(BlockPos pos) {
		int y = pos.getY();
		if (y < minY || y >= minY + height || !hasChunkAt(pos.getX(), pos.getZ())) {
			return Blocks.AIR.defaultBlockState();
		}
		return terrain.getBlockState(pos.getX(), y, pos.getZ());
	}

	/** One above the highest non-air block of column (x, z), or the bottom if it is all air. */
	public int getHeight(Heightmap.Types type, int x, int z) {
		BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
		for (int y = minY + height - 1; y >= minY; y--) {
			if (!getBlockState(pos.set(x, y, z)).isAir()) return y + 1;
		}
		return minY;
	}
}
