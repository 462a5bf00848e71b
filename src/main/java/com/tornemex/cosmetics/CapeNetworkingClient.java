/*
 * Connects the client to cape sync. Incoming cape packets are handed to CapeSyncManager through
 * the client's task queue. On every join the config is reloaded and the player's own cape id and
 * PNG are sent to the server. Nothing is sent unless the server has registered the cape channel,
 * as canSend reports.
 */
package com.tornemex.cosmetics;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;

/**
 * Client networking: receive capes from other players, broadcast your own cape
 * on this server.
 */
public final class CapeNetworkingClient {
	private CapeNetworkingClient() {
	}

	public static void register() {
		ClientPlayNetworking.registerGlobalReceiver(
				CapeNetworking.CapeSyncPayload.TYPE,
				(CapeNetworking.CapeSyncPayload payload, ClientPlayNetworking.Context context) ->
						context.client().execute(() -> CapeSyncManager.setRemoteCape(
								payload.playerUuid(),
								payload.capeId(),
								payload.capeTexture()
						))
		);

		ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
			CosmeticConfig.load();
			broadcastOwnCape(client);
		});
	}

	/** Sends the local player's cape to the server; called on login. */
	public static void broadcastOwnCape(Minecraft client) {
		if (client.player == null || CosmeticConfig.cape == null) {
			return;
		}
		if (!ClientPlayNetworking.canSend(CapeNetworking.CapeSyncPayload.TYPE)) {
			return;
		}
		byte[] texture = readCapeTexture(CosmeticConfig.cape);
		ClientPlayNetworking.send(new CapeNetworking.CapeSyncPayload(
				client.player.getUUID(),
				CosmeticConfig.cape,
				texture
		));
	}

	/**
	 * Returns an empty array when the file is missing, larger than the payload limit, or
	 * unreadable. The packet then carries only the id, and receivers skip saving a texture because
	 * the length is zero.
	 */
	private static byte[] readCapeTexture(String capeId) {
		try {
			Path path = CosmeticConfig.capePath(capeId);
			if (!Files.exists(path) || Files.size(path) > CapeNetworking.MAX_CAPE_TEXTURE_BYTES) {
				return new byte[0];
			}
			return Files.readAllBytes(path);
		} catch (IOException e) {
			return new byte[0];
		}
	}
}
