// Stand-in for Minecraft's PlayerList (host type; not the real game).
package net.minecraft.server.players;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
	private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();

	/** Read-only view of the connected players. */
	public List<ServerPlayer> getPlayers() {
		// Read-only here; the game hands back its own list.
		return Collections.unmodifiableList(players);
	}

	/** Host entry. */
	public void add(ServerPlayer player) {
		players.add(player);
	}

	/** Host entry. */
	public void remove(ServerPlayer player) {
		players.remove(player);
	}
}
