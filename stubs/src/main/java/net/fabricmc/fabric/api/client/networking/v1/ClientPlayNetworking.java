// Stand-in for Fabric API's ClientPlayNetworking (host type; not the real Fabric API).
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class ClientPlayNetworking {
	private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

	private ClientPlayNetworking() {
	}

	/** Returns false if a receiver for this payload type is already registered. */
	public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(
			CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
		Objects.requireNonNull(handler, "handler");
		return RECEIVERS.putIfAbsent(type.id(), handler) == null;
	}

	/** Whether the server this client is connected to receives this payload type (it said so at login). */
	public static boolean canSend(CustomPacketPayload.Type<?> type) {
		ClientPacketListener listener = Minecraft.getInstance().getConnection();
		return listener != null && listener.getConnection().canSend(type.id());
	}

	/** Encodes the payload with its registered codec and sends it to the server. */
	public static void send(CustomPacketPayload payload) {
		if (!canSend(payload.type())) {
			throw new IllegalStateException("The server does not receive " + payload.type().id());
		}
		Minecraft.getInstance().getConnection().getConnection()
				.send(Connection.PAYLOAD, buf -> PayloadTypeRegistry.serverboundPlay().write(buf, payload));
	}

	/** Host entry: hands a payload that arrived from the server to its registered receiver, if any. */
	@SuppressWarnings("unchecked")
	public static void deliver(CustomPacketPayload payload, Minecraft client) {
		PlayPayloadHandler<CustomPacketPayload> handler =
				(PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(payload.type().id());
		if (handler != null) {
			handler.receive(payload, () -> client);
		}
	}

	@FunctionalInterface
	public interface PlayPayloadHandler<T extends CustomPacketPayload> {
		void receive(T payload, Context context);
	}

	/**
	 * Only the client is offered here; Fabric API's context also gives the player and a response
	 * sender.
	 */
	public interface Context {
		Minecraft client();
	}
}
