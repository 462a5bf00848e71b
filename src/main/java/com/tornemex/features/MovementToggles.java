package com.tornemex.features;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Input;

/** Toggle sprint/sneak behavior via key mappings. */
public final class MovementToggles {
	private static boolean sprintLatched;
	private static boolean sneakLatched;

	private MovementToggles() {
	}

	public static void tick(Minecraft client) {
		LocalPlayer player = client.player;
		// Latches are dropped whenever there is no player, so a new world starts with both toggles
		// off.
		if (player == null || player.input == null) {
			reset();
			return;
		}
		Input keys = player.input.keyPresses;

		if (FeatureConfig.toggleSprint) {
			if (client.options.keySprint.consumeClick())
				sprintLatched = !sprintLatched;
			// Sprint is only forced while moving forward or sideways and not backward.
			if (sprintLatched && !keys.backward() && (keys.forward() || keys.left() || keys.right()))
				player.setSprinting(true);
			// Backing up or hitting a wall cancels the latch, so sprint does not resume by itself
			// afterwards.
			if (keys.backward() || player.horizontalCollision)
				sprintLatched = false;
		} else {
			sprintLatched = false;
		}

		if (FeatureConfig.toggleSneak) {
			if (client.options.keyShift.consumeClick())
				sneakLatched = !sneakLatched;
			if (sneakLatched) {
				// The game rebuilds the input from the key mappings before the player moves, so the
				// latch holds the sneak key down; the next tap releases it.
				client.options.keyShift.setDown(true);
			}
		} else {
			sneakLatched = false;
		}
	}

	/**
	 * Ignored while toggle sprint is off so the latch cannot be set behind the feature's back.
	 */
	public static void flipSprintLatch() {
		if (!FeatureConfig.toggleSprint)
			return;
		sprintLatched = !sprintLatched;
	}

	public static boolean isSprintLatched() {
		return sprintLatched;
	}

	public static void reset() {
		// A latched sneak holds the sneak key down (see tick), so dropping the latch lets go of it.
		if (sneakLatched)
			Minecraft.getInstance().options.keyShift.setDown(false);
		sprintLatched = false;
		sneakLatched = false;
	}
}
