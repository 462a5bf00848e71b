// Stand-in for Minecraft's ClientLevel, the world as the client sees it (host type; not the real game).
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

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
	private BlockPos sharedSpawnPos = new BlockPos(0, 0, 0);

	public ClientLevel(int minY, int height, Terrain terrain) {
		this.minY = minY;
		this.height = height;
		this.terrain = terrain;
	}

	/**
	 * Rolling hills from the seed: grass on dirt on stone with scattered coal, iron and diamond ore, water up
	 * to sea level 62 in the hollows and a few leaf bushes; y runs from -64 to 191. A mob and a dropped
	 * diamond sword are near the spawn.
	 */
	public static ClientLevel generated(long seed) {
		double p = (seed & 0xFFFF) / 100.0;
		double q = (seed >>> 16 & 0xFFFF) / 100.0;
		ClientLevel level = new ClientLevel(-64, 256, (x, y, z) -> {
			int top = surface(x, z, p, q);
			int hash = (int) ((x * 73856093L ^ y * 19349663L ^ z * 83492791L ^ seed) & 0x7FFFFFFF);
			if (y > top) {
				if (y <= 62) return Blocks.WATER.defaultBlockState();
				boolean bush = top > 62 && (x * 31 + z * 17 & 0x7FFFFFFF) % 23 == 0;
				return bush && y <= top + 2 ? Blocks.OAK_LEAVES.defaultBlockState() : Blocks.AIR.defaultBlockState();
			}
			if (y == top) return (top >= 62 ? Blocks.GRASS_BLOCK : Blocks.DIRT).defaultBlockState();
			if (y > top - 4) return Blocks.DIRT.defaultBlockState();
			if (hash % 40 == 0) return Blocks.COAL_ORE.defaultBlockState();
			if (hash % 90 == 1) return Blocks.IRON_ORE.defaultBlockState();
			if (y < 16 && hash % 150 == 2) return Blocks.DIAMOND_ORE.defaultBlockState();
			return Blocks.STONE.defaultBlockState();
		});
		int x = 0;
		while (surface(x, 0, p, q) < 62) x++;
		level.sharedSpawnPos = new BlockPos(x, level.getHeight(Heightmap.Types.WORLD_SURFACE, x, 0), 0);
		Random random = new Random(seed);
		Mob mob = new Mob(new UUID(seed, random.nextLong()), 0.6f, 1.95f);
		mob.setPos(x + 3.5, level.getHeight(Heightmap.Types.WORLD_SURFACE, x + 3, 2), 2.5);
		level.addEntity(mob);
		ItemEntity item = new ItemEntity(new UUID(seed, random.nextLong()), new ItemStack(Items.DIAMOND_SWORD, 1));
		item.setPos(x + 1.5, level.sharedSpawnPos.getY() + 3, 1.5);
		item.setDeltaMovement(new Vec3(0.05, 0.2, 0.05));
		level.addEntity(item);
		return level;
	}

	private static int surface(int x, int z, double p, double q) {
		return 64 + (int) Math.round(4 * Math.sin(x / 10.0 + p) + 4 * Math.cos(z / 12.0 + q));
	}

	/** Advances the day clock and every entity by one tick; players move by their own input, the rest fall and slide. */
	public void tick() {
		clockTime++;
		for (Entity e : List.copyOf(entities)) {
			e.tick();
			if (!(e instanceof Player)) e.move(this);
		}
	}

	/** Where new players appear: on the ground of a land column. */
	public BlockPos getSharedSpawnPos() {
		return sharedSpawnPos;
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
			// Plain air is given here above or below the height range, unlike Minecraft's Level,
			// which gives void air there.
			return Blocks.AIR.defaultBlockState();
		}
		return terrain.getBlockState(pos.getX(), y, pos.getZ());
	}

	/** One above the highest non-air block of column (x, z), or the bottom if it is all air. */
	public int getHeight(Heightmap.Types type, int x, int z) {
		// The heightmap type is ignored here, so every type counts any non-air block; in Minecraft
		// only WORLD_SURFACE does that, and OCEAN_FLOOR, for one, passes over water.
		BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
		for (int y = minY + height - 1; y >= minY; y--) {
			if (!getBlockState(pos.set(x, y, z)).isAir()) return y + 1;
		}
		return minY;
	}
}
