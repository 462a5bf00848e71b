// Stand-in for Minecraft's ServerGamePacketListenerImpl (host type; not the real game).
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerPlayer;

/** A logged-in player's side of the server: the player, its connection and its last ping time. */
public class ServerGamePacketListenerImpl {
	private final ServerPlayer player;
	public final Connection connection;
	volatile int latency;

	public ServerGamePacketListenerImpl(ServerPlayer player, Connection connection) {
		this.player = player;
		this.connection = connection;
	}

	public ServerPlayer getPlayer() {
		return player;
	}
}
