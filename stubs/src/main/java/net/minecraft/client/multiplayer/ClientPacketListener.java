// Stand-in for Minecraft's ClientPacketListener, the client's side of a play connection (host type; not the real game).
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.Connection;

public class ClientPacketListener {
	private final Connection connection;
	private final Map<UUID, PlayerInfo> playerInfos = new ConcurrentHashMap<>();
	private final List<String> sentChat = new ArrayList<>();

	public ClientPacketListener(Connection connection) {
		this.connection = connection;
	}

	public Connection getConnection() {
		return connection;
	}

	public PlayerInfo getPlayerInfo(UUID id) {
		return playerInfos.get(id);
	}

	public void addPlayerInfo(PlayerInfo info) {
		playerInfos.put(info.getProfile().id(), info);
	}

	public void sendChat(String message) {
		sentChat.add(message);
	}

	/** The chat messages this client sent, in order. */
	public List<String> sentChat() {
		return List.copyOf(sentChat);
	}
}
