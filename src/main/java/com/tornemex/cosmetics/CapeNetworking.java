/*
 * Defines the single cape-sync packet that client and server share: a player UUID, a cape id
 * string and a PNG byte array under the mod's cape_sync identifier. registerPayloadTypes registers
 * the packet for both directions once per process. It must run before any receiver for the type is
 * registered, which is why both entry points call it first.
 */
package com.tornemex.cosmetics;

import com.tornemex.NovaConstants;

import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class CapeNetworking {
	public static final Identifier CAPE_SYNC_ID =
			Identifier.fromNamespaceAndPath(NovaConstants.MOD_ID, "cape_sync");

	/** Largest cape PNG a cape payload carries, as for the cloud (CosmeticCloudSync publishes smaller ones only). */
	public static final int MAX_CAPE_TEXTURE_BYTES = 70_000;

	/**
	 * Set after both registrations succeed, so later calls return at once instead of registering
	 * the type twice.
	 */
	private static boolean payloadsRegistered;

	private CapeNetworking() {
	}

	public static void registerPayloadTypes() {
		if (payloadsRegistered) {
			return;
		}
		PayloadTypeRegistry.serverboundPlay().register(
				CapeSyncPayload.TYPE,
				CapeSyncPayload.CODEC
		);
		PayloadTypeRegistry.clientboundPlay().register(
				CapeSyncPayload.TYPE,
				CapeSyncPayload.CODEC
		);
		payloadsRegistered = true;
	}

	public record CapeSyncPayload(
			UUID playerUuid,
			String capeId,
			byte[] capeTexture
	) implements CustomPacketPayload {
		public static final CustomPacketPayload.Type<CapeSyncPayload> TYPE =
				new CustomPacketPayload.Type<>(CAPE_SYNC_ID);

		/**
		 * Fields are encoded in declaration order: UUID, UTF-8 id, then the length-prefixed bytes.
		 * This codec rejects a texture longer than MAX_CAPE_TEXTURE_BYTES, which is why the client
		 * reads only files within that size.
		 */
		public static final StreamCodec<RegistryFriendlyByteBuf, CapeSyncPayload> CODEC =
				StreamCodec.composite(
						StreamCodec.of(
								(RegistryFriendlyByteBuf buf, UUID uuid) -> buf.writeUUID(uuid),
								RegistryFriendlyByteBuf::readUUID
						),
						CapeSyncPayload::playerUuid,
						ByteBufCodecs.STRING_UTF8,
						CapeSyncPayload::capeId,
						ByteBufCodecs.byteArray(MAX_CAPE_TEXTURE_BYTES),
						CapeSyncPayload::capeTexture,
						CapeSyncPayload::new
				);

		@Override
		public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
			return TYPE;
		}
	}
}
