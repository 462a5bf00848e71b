// Stand-in for Minecraft's ServerConnectionListener (host type; not the real game): accepts connections on a
// loopback port and serves the stand-in protocol (see Connection): status, login, the player list, payloads, pings.
package net.minecraft.server.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.Connection;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerConnectionListener {
	private static final Logger LOGGER = LoggerFactory.getLogger(ServerConnectionListener.class);
	private static final long SEED = 20240601L;

	private final MinecraftServer server;
	private final ServerSocket socket;
	private final List<ServerGamePacketListenerImpl> players = new CopyOnWriteArrayList<>();

	public ServerConnectionListener(MinecraftServer server, int port) throws IOException {
		this.server = server;
		// Binds only the loopback address with a plain socket; the game's listener binds the
		// address it is given, through Netty.
		this.socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		LOGGER.info("Listening on 127.0.0.1:{}", socket.getLocalPort());
		Thread thread = new Thread(this::accept, "Server connection listener");
		thread.setDaemon(true);
		thread.start();
	}

	private void accept() {
		while (!socket.isClosed()) {
			try {
				Connection connection = new Connection(socket.accept());
				connection.start("Server connection", new Handler(connection));
			} catch (IOException e) {
				if (!socket.isClosed()) LOGGER.warn("Accepting a connection failed", e);
			}
		}
	}

	/** Server thread, once a second: pings each player. */
	public void tick() {
		// Only pings here; the game's tick also runs every connection's packet handling on each
		// server tick.
		players.forEach(ServerConnectionListener::ping);
	}

	/** Sends the time to echo, and the latency the last echo gave (in ms, rounded up). */
	private static void ping(ServerGamePacketListenerImpl player) {
		player.connection.send(Connection.PING, buf -> buf.writeLong(System.nanoTime()).writeVarInt(player.latency));
	}

	/** Stops accepting and disconnects everyone. */
	public void stop() throws IOException {
		socket.close();
		for (ServerGamePacketListenerImpl player : players) {
			player.connection.disconnect(Component.literal("Server closed"));
		}
	}

	/** Server thread: the player is in; JOIN fires and everyone gets the new player list. */
	private void join(ServerGamePacketListenerImpl player) {
		players.add(player);
		server.getPlayerList().add(player.getPlayer());
		LOGGER.info("{} joined the game", player.getPlayer().getName());
		for (ServerPlayConnectionEvents.Join listener : ServerPlayConnectionEvents.JOIN.listeners()) {
			listener.onPlayReady(player, payload -> ServerPlayNetworking.send(player.getPlayer(), payload), server);
		}
		sendPlayerList();
		ping(player);
	}

	/** Server thread: the player is gone; DISCONNECT fires and everyone else gets the new player list. */
	private void leave(ServerGamePacketListenerImpl player, Component reason) {
		players.remove(player);
		server.getPlayerList().remove(player.getPlayer());
		LOGGER.info("{} left the game: {}", player.getPlayer().getName(), reason.getString());
		for (ServerPlayConnectionEvents.Disconnect listener : ServerPlayConnectionEvents.DISCONNECT.listeners()) {
			listener.onPlayDisconnect(player, server);
		}
		sendPlayerList();
	}

	private void sendPlayerList() {
		List<ServerPlayer> list = server.getPlayerList().getPlayers();
		for (ServerGamePacketListenerImpl player : players) {
			player.connection.send(Connection.PLAYERS, buf -> {
				buf.writeVarInt(list.size());
				list.forEach(p -> buf.writeUUID(p.getUUID()).writeUtf(p.getName(), 16));
			});
		}
	}

	/** One connection's frames, on its reader thread; what changes the game is handed to the server thread. */
	private final class Handler implements Connection.Listener {
		private final Connection connection;
		private ServerGamePacketListenerImpl player;

		Handler(Connection connection) {
			this.connection = connection;
		}

		@Override
		public void handle(int kind, RegistryFriendlyByteBuf in) {
			if (kind == Connection.STATUS) {
				connection.send(Connection.STATUS, buf -> buf.writeVarInt(server.getPlayerList().getPlayers().size()));
			} else if (kind == Connection.LOGIN && player == null) {
				ServerPlayer serverPlayer = new ServerPlayer(in.readUUID(), in.readUtf(16));
				player = new ServerGamePacketListenerImpl(serverPlayer, connection);
				serverPlayer.setPacketSink(payload -> connection.send(Connection.PAYLOAD,
						buf -> PayloadTypeRegistry.clientboundPlay().write(buf, payload)));
				connection.send(Connection.LOGIN, buf -> {
					buf.writeLong(SEED).writeVarInt(ServerPlayNetworking.receivers().size());
					for (Identifier id : ServerPlayNetworking.receivers()) buf.writeUtf(id.toString(), 256);
				});
				ServerGamePacketListenerImpl joined = player;
				server.execute(() -> join(joined));
			} else if (kind == Connection.PAYLOAD && player != null) {
				CustomPacketPayload payload = PayloadTypeRegistry.serverboundPlay().read(in);
				if (payload != null) ServerPlayNetworking.deliver(payload, player.getPlayer(), server);
			} else if (kind == Connection.PONG && player != null) {
				// Keeps only the last round trip, rounded up to whole ms (1,000,001 ns gives 2);
				// the game blends each new sample with three parts of the old latency.
				player.latency = (int) ((System.nanoTime() - in.readLong() + 999_999) / 1_000_000);
			}
		}

		@Override
		public void closed(Component reason) {
			ServerGamePacketListenerImpl left = player;
			if (left != null) server.execute(() -> leave(left, reason));
		}
	}
}
