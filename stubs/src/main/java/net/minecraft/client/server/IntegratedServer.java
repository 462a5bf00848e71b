// Stand-in for Minecraft's IntegratedServer, the server of a single-player world (host type; not the real game).
package net.minecraft.client.server;

import java.nio.file.Path;
import java.util.Collection;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.world.level.storage.LevelResource;

public class IntegratedServer {
	private final Path worldDir;
	private final WorldData worldData;
	private final PackRepository packRepository;
	private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

	public IntegratedServer(Path worldDir, String levelName) {
		this.worldDir = worldDir;
		this.worldData = new WorldData(levelName);
		this.packRepository = new PackRepository(worldDir.resolve("datapacks"));
		this.packRepository.reload();
	}

	/** The path in the world's folder, not normalized, as the game gives it: ROOT ends in a "." segment. */
	public Path getWorldPath(LevelResource resource) {
		return worldDir.resolve(resource.getId());
	}

	public WorldData getWorldData() {
		return worldData;
	}

	public PackRepository getPackRepository() {
		return packRepository;
	}

	/** Queues the task for the server thread's next tick. */
	public void execute(Runnable task) {
		tasks.add(task);
	}

	/** One server tick: runs the queued tasks. */
	public void tick() {
		Runnable task;
		while ((task = tasks.poll()) != null) {
			task.run();
		}
	}

	/** Makes the given packs the selected ones (those the repository knows). */
	public CompletableFuture<Void> reloadResources(Collection<String> selectedIds) {
		packRepository.setSelected(selectedIds);
		// The future is already complete once the selection is set, while the game's server
		// reloads data packs asynchronously and completes the future only after that work ends.
		return CompletableFuture.completedFuture(null);
	}

	/** What the world's save says about it. */
	public static final class WorldData {
		private final String levelName;

		WorldData(String levelName) {
			this.levelName = levelName;
		}

		public String getLevelName() {
			return levelName;
		}
	}
}
