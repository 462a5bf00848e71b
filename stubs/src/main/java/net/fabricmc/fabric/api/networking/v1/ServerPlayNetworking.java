// Stand-in for Fabric API's ServerPlayNetworking (host type; not the real Fabric API).
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
	private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

	private ServerPlayNetworking() {
	}

	/** Returns false if a receiver for this payload type is already registered. */
	public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(
			CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
		Objects.requireNonNull(handler, "handler");
		return RECEIVERS.putIfAbsent(type.id(), handler) == null;
	}

	/** Host lookup: the payload ids with a receiver, which the server tells clients at login. */
	public static Set<Identifier> receivers() {
		return RECEIVERS.keySet();
	}

	public static void send(ServerPlayer player, CustomPacketPayload payload) {
		Identifier id = payload.type().id();
		if (!PayloadTypeRegistry.clientboundPlay().has(id)) {
			throw new IllegalArgumentException("Payload type " + id + " is not registered as clientbound");
		}
		player.send(payload);
	}

	/** Host entry: hands a payload that arrived from a player to its registered receiver, if any. */
	@SuppressWarnings("unchecked")
	public static void deliver(CustomPacketPayload payload, ServerPlayer from, MinecraftServer server) {
		PlayPayloadHandler<CustomPacketPayload> handler =
				(PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(payload.type().id());
		if (handler != null) {
			handler.receive(payload, new ReceiveContext(server, from));
		}
	}

	@FunctionalInterface
	public interface PlayPayloadHandler<T extends CustomPacketPayload> {
		void receive(T payload, Context context);
	}

	/**
	 * Fabric API's context also gives a response sender, which is absent here.
	 */
	public interface Context {
		MinecraftServer server();

		ServerPlayer player();
	}

	private record ReceiveContext(MinecraftServer server, ServerPlayer player) implements Context {
	}
}
