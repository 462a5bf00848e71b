// Stand-in for Minecraft's client login and play packet handling (host type; not the real game): connects to a
// server of the stand-in protocol (see Connection) on its own thread, enters its world on login, keeps the other
// players in the level, answers pings and leaves when the connection closes.
package net.minecraft.client.multiplayer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.network.Connection;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.levelgen.Heightmap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientHandshakePacketListenerImpl implements Connection.Listener {
	private static final Logger LOGGER = LoggerFactory.getLogger(ClientHandshakePacketListenerImpl.class);
	private static final int CONNECT_TIMEOUT_MS = 5000;

	private final Minecraft minecraft;
	private final Connection connection;
	private final GameProfile profile;
	/** Client thread only: the play connection once logged in, and the other players in its level. */
	private ClientPacketListener listener;
	private final Map<UUID, AbstractClientPlayer> others = new HashMap<>();

	private ClientHandshakePacketListenerImpl(Minecraft minecraft, Connection connection, GameProfile profile) {
		this.minecraft = minecraft;
		this.connection = connection;
		this.profile = profile;
	}

	/**
	 * Resolves the server's address (ServerAddress.parseString) and connects and logs in on a new thread, as the
	 * user's offline-mode profile; a failure is logged and shown as the overlay message.
	 */
	public static void connect(Minecraft minecraft, ServerData server) {
		ServerAddress address = ServerAddress.parseString(server.ip);
		LOGGER.info("Connecting to {}, {}", address.getHost(), address.getPort());
		Thread thread = new Thread(() -> {
			try {
				Socket socket = new Socket();
				socket.connect(new InetSocketAddress(address.getHost(), address.getPort()), CONNECT_TIMEOUT_MS);
				String name = minecraft.getUser().getName();
				GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
				Connection connection = new Connection(socket);
				connection.start("Client connection", new ClientHandshakePacketListenerImpl(minecraft, connection, profile));
				connection.send(Connection.LOGIN, buf -> buf.writeUUID(profile.id()).writeUtf(name, 16));
			} catch (IOException e) {
				LOGGER.warn("Couldn't connect to {}: {}", server.ip, e.toString());
				// A failed connection only sets the overlay message here, unlike Minecraft, which
				// shows a disconnected screen with the reason.
				minecraft.execute(() -> minecraft.gui.setOverlayMessage(Component.literal("Couldn't connect to the server: " + e.getMessage()), false));
			}
		}, "Server Connector");
		thread.setDaemon(true);
		thread.start();
	}

	@Override
	public void handle(int kind, RegistryFriendlyByteBuf in) {
		if (kind == Connection.LOGIN) {
			long seed = in.readLong();
			Set<Identifier> ids = new HashSet<>();
			for (int n = in.readVarInt(); n > 0; n--) ids.add(Identifier.parse(in.readUtf(256)));
			connection.setRemoteIds(ids);
			minecraft.execute(() -> login(seed));
		} else if (kind == Connection.PLAYERS) {
			Map<UUID, String> players = new HashMap<>();
			for (int n = in.readVarInt(); n > 0; n--) players.put(in.readUUID(), in.readUtf(16));
			minecraft.execute(() -> updatePlayers(players));
		} else if (kind == Connection.PAYLOAD) {
			CustomPacketPayload payload = PayloadTypeRegistry.clientboundPlay().read(in);
			if (payload != null) ClientPlayNetworking.deliver(payload, minecraft);
		} else if (kind == Connection.PING) {
			long time = in.readLong();
			int latency = in.readVarInt();
			connection.send(Connection.PONG, buf -> buf.writeLong(time));
			minecraft.execute(() -> {
				PlayerInfo info = listener == null ? null : listener.getPlayerInfo(profile.id());
				if (info != null) info.setLatency(latency);
			});
		}
	}

	/** Client thread: enters the server's world at its spawn. */
	private void login(long seed) {
		listener = new ClientPacketListener(connection);
		minecraft.joinGeneratedWorld(seed, profile, listener);
		LOGGER.info("Joined the server as {}", profile.name());
	}

	/** Client thread: the other players of the server's list stand in the level, near the spawn. */
	private void updatePlayers(Map<UUID, String> players) {
		if (listener == null || minecraft.level == null) return;
		others.keySet().removeIf(id -> {
			if (players.containsKey(id)) return false;
			minecraft.level.removeEntity(others.get(id));
			return true;
		});
		players.forEach((id, name) -> {
			if (id.equals(profile.id()) || others.containsKey(id)) return;
			AbstractClientPlayer other = new AbstractClientPlayer(new GameProfile(id, name));
			other.setPos(2.5 + others.size(), minecraft.level.getHeight(Heightmap.Types.WORLD_SURFACE, 2, 0), 0.5);
			others.put(id, other);
			minecraft.level.addEntity(other);
			listener.addPlayerInfo(new PlayerInfo(other.getGameProfile()));
		});
	}

	/** Client thread after the reader stops: back to the title if the world was entered, and the reason shown. */
	@Override
	public void closed(Component reason) {
		minecraft.execute(() -> {
			LOGGER.info("Disconnected: {}", reason.getString());
			if (listener != null && minecraft.getConnection() == listener) minecraft.disconnect();
			// The reason only goes to the overlay message here, where Minecraft shows it on a
			// disconnected screen.
			minecraft.gui.setOverlayMessage(reason, false);
		});
	}
}
