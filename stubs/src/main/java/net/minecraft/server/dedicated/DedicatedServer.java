// Stand-in for Minecraft's DedicatedServer (host type; not the real game).
package net.minecraft.server.dedicated;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import com.mojang.logging.LogUtils;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerConnectionListener;

import org.slf4j.Logger;

public class DedicatedServer extends MinecraftServer {
	private static final Logger LOGGER = LogUtils.getLogger();
	private static final long TICK_MILLIS = 50;

	private volatile boolean running = true;

	/** Serves on 127.0.0.1 port {@code nova.port} (default 25565) until "stop" is typed or standard input ends. */
	public static void run(String[] args) {
		new DedicatedServer().runServer();
	}

	private void runServer() {
		ServerConnectionListener connections;
		try {
			connections = new ServerConnectionListener(this, Integer.getInteger("nova.port", 25565));
		} catch (IOException e) {
			LOGGER.error("Couldn't open the server port", e);
			return;
		}
		LOGGER.info("Dedicated server stand-in running");
		Thread console = new Thread(this::readConsole, "Server console handler");
		console.setDaemon(true);
		console.start();
		for (int ticks = 1; running; ticks++) {
			runTasks();
			if (ticks % 20 == 0) connections.tick();
			try {
				Thread.sleep(TICK_MILLIS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				running = false;
			}
		}
		try {
			connections.stop();
		} catch (IOException e) {
			LOGGER.warn("Closing the server port failed", e);
		}
		runTasks();
		LOGGER.info("Dedicated server stand-in stopped");
	}

	private void readConsole() {
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		try {
			String line;
			while (running && (line = in.readLine()) != null) {
				String command = line.trim();
				if (command.equals("stop")) {
					break;
				}
				if (!command.isEmpty()) {
					// Every console line other than "stop" is only logged as unknown, while the
					// game's server runs it as a command.
					execute(() -> LOGGER.info("Unknown command: {}", command));
				}
			}
		} catch (IOException e) {
			LOGGER.error("Console read failed", e);
		}
		running = false;
	}
}
