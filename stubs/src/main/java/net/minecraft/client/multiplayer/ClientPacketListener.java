// Stand-in for Minecraft's ClientPacketListener, the client's side of a play connection (host type; not the real game).
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;

public class ClientPacketListener {
	private final Connection connection;
	private final Map<UUID, PlayerInfo> playerInfos = new ConcurrentHashMap<>();
	private final List<String> sentChat = new ArrayList<>();
	private final List<Component> chat = new ArrayList<>();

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
		// Only records the message here; the game's ClientPacketListener sends it to the server as
		// a chat packet.
		sentChat.add(message);
	}

	/** A chat line arrived from the server: it is shown in the chat. */
	public void handleChat(Component message) {
		chat.add(message);
	}

	/** The server says the local player was killed: it dies and the death screen opens. */
	public void handlePlayerCombatKill(Component message) {
		Minecraft minecraft = Minecraft.getInstance();
		minecraft.player.setHealth(0.0f);
		minecraft.setScreen(new DeathScreen(message, false));
	}

	/** The chat lines shown, oldest first. */
	public List<Component> chatLines() {
		return List.copyOf(chat);
	}

	/** The chat messages this client sent, in order. */
	public List<String> sentChat() {
		return List.copyOf(sentChat);
	}
}
