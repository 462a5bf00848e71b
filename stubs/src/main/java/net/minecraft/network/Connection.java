// Stand-in for Minecraft's network Connection (host type; not the real game): a socket carrying the frames of the
// stand-in protocol, read on a thread of its own.
package net.minecraft.network;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Set;
import java.util.function.Consumer;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * A frame is an int length, then a varint kind and its fields: LOGIN (client: uuid, name; server: seed, the payload
 * ids it receives), PLAYERS (count, then uuid and name each), PAYLOAD (id, then the payload's codec), PING (server:
 * nano time, the player's latency in ms), PONG (the ping's nano time), DISCONNECT (reason), STATUS (server: player
 * count). Without a socket (a single-player game) it only records the reason it was closed with.
 */
public class Connection {
	public static final int LOGIN = 0, PLAYERS = 1, PAYLOAD = 2, PING = 3, PONG = 4, DISCONNECT = 5, STATUS = 6;

	/** Handles the frames read from the socket, then hears once that it is closed. */
	public interface Listener {
		void handle(int kind, RegistryFriendlyByteBuf in) throws Exception;

		void closed(Component reason);
	}

	private final Socket socket;
	private volatile Component disconnectedReason;
	private volatile Set<Identifier> remoteIds = Set.of();

	public Connection() {
		this.socket = null;
	}

	public Connection(Socket socket) {
		this.socket = socket;
	}

	/** Reads frames on a new daemon thread until the socket closes or a DISCONNECT frame comes. */
	public void start(String threadName, Listener listener) {
		Thread thread = new Thread(() -> {
			try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
				while (true) {
					RegistryFriendlyByteBuf frame = new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(in.readNBytes(in.readInt())));
					int kind = frame.readVarInt();
					if (kind == DISCONNECT) {
						if (disconnectedReason == null) disconnectedReason = Component.literal(frame.readUtf(256));
						break;
					}
					listener.handle(kind, frame);
				}
			} catch (Exception e) {
				if (disconnectedReason == null) disconnectedReason = Component.literal("Connection lost: " + e);
			}
			close();
			listener.closed(disconnectedReason);
		}, threadName);
		thread.setDaemon(true);
		thread.start();
	}

	/** Sends one frame; dropped when the connection is closed. */
	public synchronized void send(int kind, Consumer<RegistryFriendlyByteBuf> fields) {
		if (socket == null || socket.isClosed()) return;
		ByteBuf buf = Unpooled.buffer();
		RegistryFriendlyByteBuf frame = new RegistryFriendlyByteBuf(buf);
		frame.writeVarInt(kind);
		fields.accept(frame);
		try {
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			// Each frame is prefixed with a four-byte int length, whereas the game's protocol
			// prefixes each packet with a varint length.
			out.writeInt(buf.readableBytes());
			buf.readBytes(out, buf.readableBytes());
			out.flush();
		} catch (IOException e) {
			close();
		}
	}

	/** Tells the other side why, then closes. */
	public void disconnect(Component reason) {
		if (disconnectedReason == null) {
			disconnectedReason = reason;
			send(DISCONNECT, buf -> buf.writeUtf(reason.getString(), 256));
		}
		close();
	}

	private void close() {
		try {
			if (socket != null) socket.close();
		} catch (IOException ignored) {
			// closing anyway
		}
	}

	/** Whether the other side receives payloads of this id (it said so at login). */
	public boolean canSend(Identifier id) {
		return socket != null && remoteIds.contains(id);
	}

	public void setRemoteIds(Set<Identifier> ids) {
		this.remoteIds = Set.copyOf(ids);
	}
}
