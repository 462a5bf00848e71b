// Stand-in for Fabric API's ClientPlayNetworking (host type; not the real Fabric API).
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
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

	/** No server connection exists in the stand-in yet, so nothing can be sent. */
	public static boolean canSend(CustomPacketPayload.Type<?> type) {
		return false;
	}

	/** No server connection exists in the stand-in yet; the payload is dropped. */
	public static void send(CustomPacketPayload payload) {
		Objects.requireNonNull(payload, "payload");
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

	public interface Context {
		Minecraft client();
	}
}
