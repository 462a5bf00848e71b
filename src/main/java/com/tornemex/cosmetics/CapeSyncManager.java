/*
 * Stores remote players' cape ids, plus optional full cosmetic records, in concurrent maps keyed
 * by UUID. Received cape PNGs are written to the local cape folder, and the renderer's cached
 * texture for that id is invalidated. getCapeFor answers for the local player from CosmeticConfig
 * and for everyone else from the synced map.
 */
package com.tornemex.cosmetics;

import com.tornemex.NovaConstants;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Maps player UUID → cape id for rendering. Local player uses {@link CosmeticConfig}.
 * Remote players are synced from server packets.
 */
public final class CapeSyncManager {
	private static final Map<UUID, String> REMOTE_CAPES = new ConcurrentHashMap<>();
	private static final Map<UUID, RemoteCosmetics> REMOTE_COSMETICS = new ConcurrentHashMap<>();

	private CapeSyncManager() {
	}

	public static void setRemoteCape(UUID player, String capeId, byte[] capeTexture) {
		// A null or empty id clears the player's cape. A non-empty id with no bytes records only
		// the id and leaves any file already saved under that id in place.
		if (capeId == null || capeId.isEmpty()) {
			REMOTE_CAPES.remove(player);
			return;
		}
		REMOTE_CAPES.put(player, capeId);
		if (capeTexture != null && capeTexture.length > 0) {
			saveCapeTexture(capeId, capeTexture);
		}
	}

	/**
	 * cos is dereferenced, so it must not be null; the cape map is updated before the full record
	 * is stored.
	 */
	public static void setRemoteFull(UUID player, RemoteCosmetics cos, byte[] capeTexture) {
		setRemoteCape(player, cos.cape, capeTexture);
		REMOTE_COSMETICS.put(player, cos);
	}

	public static RemoteCosmetics getRemoteCosmetics(UUID player) {
		return REMOTE_COSMETICS.get(player);
	}

	public static String getCapeFor(UUID player, UUID localPlayerUuid) {
		if (player.equals(localPlayerUuid)) {
			return CosmeticConfig.cape;
		}
		return REMOTE_CAPES.get(player);
	}

	/**
	 * Files are keyed by cape id alone, so a later texture sent under the same id overwrites the
	 * earlier file for every player using it.
	 */
	public static void saveCapeTexture(String capeId, byte[] pngBytes) {
		if (!isPlainCapeName(capeId)) {
			NovaConstants.LOGGER.warn("Ignoring cape texture with invalid id {}", capeId);
			return;
		}
		try {
			Path path = CosmeticConfig.capePath(capeId);
			Files.createDirectories(path.getParent());
			Files.write(path, pngBytes);
			NovaCapeFeatureRenderer.invalidateTexture(capeId);
		} catch (IOException e) {
			NovaConstants.LOGGER.warn("Failed to save remote cape texture for {}", capeId, e);
		}
	}

	/**
	 * Rejects ids containing path separators, colons, parent-directory sequences or NUL, so an id
	 * received from the network stays a single file name under the cape folder.
	 */
	private static boolean isPlainCapeName(String capeId) {
		return capeId != null
				&& !capeId.isEmpty()
				&& !capeId.contains("/")
				&& !capeId.contains("\\")
				&& !capeId.contains(":")
				&& !capeId.contains("..")
				&& capeId.indexOf('\0') < 0;
	}
}
