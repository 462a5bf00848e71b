// Stand-in for Minecraft's MinecraftServer (host type; not the real game).
package net.minecraft.server;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.server.players.PlayerList;

public class MinecraftServer {
	private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
	private final PlayerList playerList = new PlayerList();

	/** Queues a task for the server loop; safe from any thread. */
	public void execute(Runnable task) {
		tasks.add(task);
	}

	/** Host entry: runs the tasks queued so far, in order, on the calling (server) thread. */
	public void runTasks() {
		Runnable task;
		while ((task = tasks.poll()) != null) {
			task.run();
		}
	}

	public PlayerList getPlayerList() {
		return playerList;
	}
}
