// Stand-in for Minecraft's server status pinger (host type; not the real game): asks a server of the stand-in
// protocol for its player count on a thread of its own and times the answer.
package net.minecraft.client.multiplayer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.Connection;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;

public class ServerStatusPinger {
	public ServerStatusPinger() {
	}

	/** Sets the server's status and ping when the answer comes, or "Can't connect to server". */
	public void pingServer(ServerData server) {
		// Only the player count is read; the game's pinger also fills in the MOTD, version, player
		// sample and icon.
		server.status = Component.literal("Pinging...");
		Thread thread = new Thread(() -> {
			ServerAddress address = ServerAddress.parseString(server.ip);
			long start = System.nanoTime();
			try {
				Socket socket = new Socket();
				socket.connect(new InetSocketAddress(address.getHost(), address.getPort()), 5000);
				Connection connection = new Connection(socket);
				connection.start("Server Pinger", new Connection.Listener() {
					@Override
					public void handle(int kind, RegistryFriendlyByteBuf in) {
						if (kind != Connection.STATUS) return;
						server.ping = (System.nanoTime() - start) / 1_000_000;
						server.status = Component.literal(in.readVarInt() + " online");
						connection.disconnect(Component.literal("Pinged"));
					}

					@Override
					public void closed(Component reason) {
					}
				});
				connection.send(Connection.STATUS, buf -> { });
			} catch (IOException e) {
				server.ping = -1;
				server.status = Component.literal("Can't connect to server");
			}
		}, "Server Pinger");
		thread.setDaemon(true);
		thread.start();
	}

	/** Answers are applied on their own threads; nothing is queued. */
	public void tick() {
	}

	/**
	 * Does nothing here; the game's pinger closes the ping connections still open.
	 */
	public void removeAll() {
	}
}
