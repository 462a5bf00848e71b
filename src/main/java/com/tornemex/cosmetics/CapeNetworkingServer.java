/*
 * Keeps the latest cape packet for each connected player in a concurrent map. A received packet is
 * stored and relayed to every online player, the sender included. A joining player is sent every
 * stored packet, and a leaving player's entry is removed.
 */
package com.tornemex.cosmetics;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerPlayer;

/**
 * On the server: remember each player's cape payload and rebroadcast it to
 * all connected clients. A payload is taken only for the player who sent it.
 */
public final class CapeNetworkingServer {
	private static final Map<UUID, CapeNetworking.CapeSyncPayload> KNOWN_CAPES =
			new ConcurrentHashMap<>();

	private CapeNetworkingServer() {
	}

	public static void register() {
		ServerPlayNetworking.registerGlobalReceiver(
				CapeNetworking.CapeSyncPayload.TYPE,
				(CapeNetworking.CapeSyncPayload payload, ServerPlayNetworking.Context context) ->
						context.server().execute(() -> {
							if (!payload.playerUuid().equals(context.player().getUUID())) return;
							KNOWN_CAPES.put(payload.playerUuid(), payload);
							for (ServerPlayer player : context.server().getPlayerList().getPlayers()) {
								ServerPlayNetworking.send(player, payload);
							}
						})
		);

		ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
			// Sends the capes already stored, so a newcomer sees capes sent before it joined; its
			// own packet arrives and is relayed separately.
			for (CapeNetworking.CapeSyncPayload payload : KNOWN_CAPES.values()) {
				ServerPlayNetworking.send(handler.getPlayer(), payload);
			}
		});

		// Without this removal, a departed player's cape would keep being replayed to later
		// joiners.
		ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
				KNOWN_CAPES.remove(handler.getPlayer().getUUID())
		);
	}
}
