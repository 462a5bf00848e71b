/*
 * Owns one cloth simulator per player UUID, created and reset on first request. tickAll advances
 * each one once per client tick, but only for players in the current level with a non-empty cape
 * id. The set records which players were advanced since the last tickAll, and callers can check it
 * through wasTicked. Both the map and the set are emptied by clearAll.
 */
package com.tornemex.cosmetics;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

public final class CapePhysicsManager {
	private static final Map<UUID, CapePhysicsSimulator> SIMS = new ConcurrentHashMap<>();
	private static final Set<UUID> TICKED_THIS_FRAME = new HashSet<>();

	private CapePhysicsManager() {
	}

	public static CapePhysicsSimulator get(UUID playerId) {
		return SIMS.computeIfAbsent(playerId, id -> {
			CapePhysicsSimulator sim = new CapePhysicsSimulator();
			sim.reset();
			return sim;
		});
	}

	public static void clear(UUID playerId) {
		SIMS.remove(playerId);
	}

	public static void clearAll() {
		SIMS.clear();
		TICKED_THIS_FRAME.clear();
	}

	public static boolean wasTicked(UUID id) {
		return TICKED_THIS_FRAME.contains(id);
	}

	public static void markTicked(UUID id) {
		TICKED_THIS_FRAME.add(id);
	}

	/** Advance cloth only on client tick — never during render. */
	public static void tickAll() {
		// Cleared before the null checks, so with no level or player, wasTicked reports false for
		// everyone.
		TICKED_THIS_FRAME.clear();
		Minecraft client = Minecraft.getInstance();
		if (client.level == null || client.player == null) {
			return;
		}
		try {
			// Rechecked every tick, so a changed local cape id is seen before capes are looked up
			// below.
			CosmeticConfig.reloadIfChanged();
			for (Player player : client.level.players()) {
				String capeId = CapeSyncManager.getCapeFor(player.getUUID(), client.player.getUUID());
				if (capeId == null || capeId.isEmpty()) {
					continue;
				}
				CapePhysicsSimulator sim = get(player.getUUID());
				sim.tick(player);
				markTicked(player.getUUID());
			}
		} catch (Throwable ignored) {
			// Cape physics errors must never break the client tick.
		}
	}
}
