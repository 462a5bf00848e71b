// Stand-in for Fabric API's PayloadTypeRegistry (host type; not the real Fabric API).
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class PayloadTypeRegistry {
	private static final int MAX_ID_LENGTH = 256;
	private static final PayloadTypeRegistry SERVERBOUND_PLAY = new PayloadTypeRegistry();
	private static final PayloadTypeRegistry CLIENTBOUND_PLAY = new PayloadTypeRegistry();

	private final Map<Identifier, StreamCodec<? super RegistryFriendlyByteBuf, ? extends CustomPacketPayload>> codecs =
			new ConcurrentHashMap<>();

	private PayloadTypeRegistry() {
	}

	public static PayloadTypeRegistry serverboundPlay() {
		return SERVERBOUND_PLAY;
	}

	public static PayloadTypeRegistry clientboundPlay() {
		return CLIENTBOUND_PLAY;
	}

	/**
	 * Returns nothing here, unlike Fabric API, whose register returns the type paired with its
	 * codec.
	 */
	public <T extends CustomPacketPayload> void register(
			CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
		Objects.requireNonNull(codec, "codec");
		if (codecs.putIfAbsent(type.id(), codec) != null) {
			throw new IllegalArgumentException("Payload type " + type.id() + " is already registered");
		}
	}

	/** Host lookup: the codec registered for this payload id, or null. */
	public StreamCodec<? super RegistryFriendlyByteBuf, ? extends CustomPacketPayload> codec(Identifier id) {
		return codecs.get(id);
	}

	/** Host lookup. */
	public boolean has(Identifier id) {
		return codecs.containsKey(id);
	}

	/** Host entry: writes the payload's id, then the payload with its registered codec. */
	@SuppressWarnings("unchecked")
	public void write(RegistryFriendlyByteBuf buf, CustomPacketPayload payload) {
		Identifier id = payload.type().id();
		buf.writeUtf(id.toString(), MAX_ID_LENGTH);
		((StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) codec(id)).encode(buf, payload);
	}

	/** Host entry: reads a payload written by {@link #write}; null when no codec is registered for its id. */
	public CustomPacketPayload read(RegistryFriendlyByteBuf buf) {
		StreamCodec<? super RegistryFriendlyByteBuf, ? extends CustomPacketPayload> codec = codec(Identifier.parse(buf.readUtf(MAX_ID_LENGTH)));
		return codec == null ? null : codec.decode(buf);
	}
}
