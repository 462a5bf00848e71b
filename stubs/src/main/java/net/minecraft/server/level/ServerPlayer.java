// Stand-in for Minecraft's ServerPlayer (host type; not the real game).
package net.minecraft.server.level;

import java.util.Objects;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public class ServerPlayer {
	private final UUID uuid;
	private final String name;
	private volatile Consumer<CustomPacketPayload> packetSink = payload -> {
	};

	/**
	 * Built from just a UUID and a name here; the game's ServerPlayer is built from the server, a
	 * level, a GameProfile and client information.
	 */
	public ServerPlayer(UUID uuid, String name) {
		this.uuid = Objects.requireNonNull(uuid, "uuid");
		this.name = Objects.requireNonNull(name, "name");
	}

	public UUID getUUID() {
		return uuid;
	}

	public String getName() {
		return name;
	}

	/** Hands the payload to this player's connection (the sink set by the host; none by default). */
	public void send(CustomPacketPayload payload) {
		// Until setPacketSink is called, the default sink drops every payload.
		packetSink.accept(payload);
	}

	/** Host entry: where {@link #send} delivers payloads. */
	public void setPacketSink(Consumer<CustomPacketPayload> sink) {
		this.packetSink = Objects.requireNonNull(sink, "sink");
	}
}
