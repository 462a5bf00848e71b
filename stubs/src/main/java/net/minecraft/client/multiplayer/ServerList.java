// Stand-in for Minecraft's saved server list (host type; not the real game): servers.txt in the game dir, one "name<TAB>ip" a line.
package net.minecraft.client.multiplayer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerList {
	private static final Logger LOGGER = LoggerFactory.getLogger(ServerList.class);

	private final List<ServerData> serverList = new ArrayList<>();
	/** Servers used once (direct connections): kept for this session only, not listed or saved. */
	private final List<ServerData> hiddenServerList = new ArrayList<>();

	public ServerList(Minecraft minecraft) {
	}

	private static Path file() {
		return FabricLoader.getInstance().getGameDir().resolve("servers.txt");
	}

	/**
	 * Reads tab-separated lines from servers.txt; the game's ServerList loads the NBT file
	 * servers.dat instead.
	 */
	public void load() {
		serverList.clear();
		hiddenServerList.clear();
		Path file = file();
		if (!Files.isRegularFile(file)) return;
		try {
			for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
				int tab = line.indexOf('\t');
				if (tab < 0) {
					if (!line.isBlank()) LOGGER.warn("Skipping malformed line in {}: {}", file, line);
					continue;
				}
				serverList.add(new ServerData(line.substring(0, tab), line.substring(tab + 1), ServerData.Type.OTHER));
			}
		} catch (IOException e) {
			LOGGER.error("Couldn't load server list", e);
		}
	}

	/**
	 * Writes only the listed servers as text, where the game writes servers.dat and keeps the
	 * hidden servers there too.
	 */
	public void save() {
		List<String> lines = new ArrayList<>();
		for (ServerData server : serverList) {
			lines.add(clean(server.name) + "\t" + clean(server.ip));
		}
		try {
			Files.write(file(), lines, StandardCharsets.UTF_8);
		} catch (IOException e) {
			LOGGER.error("Couldn't save server list", e);
		}
	}

	private static String clean(String text) {
		return text == null ? "" : text.replaceAll("[\t\r\n]", " ");
	}

	public ServerData get(int index) {
		return serverList.get(index);
	}

	public int size() {
		return serverList.size();
	}

	public void add(ServerData server, boolean hidden) {
		if (hidden) hiddenServerList.add(server);
		else serverList.add(server);
	}

	public void remove(ServerData server) {
		serverList.remove(server);
		hiddenServerList.remove(server);
	}

	public void replace(int index, ServerData server) {
		serverList.set(index, server);
	}
}
