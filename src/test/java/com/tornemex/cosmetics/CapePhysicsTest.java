/*
 * Ticks a fresh CapePhysicsSimulator 60 times for each player state and checks where column 7 of
 * the bottom row comes to rest. It hangs down while standing, sweeps back and up while sprinting
 * forward, and sweeps less in the air or when the same motion is sideways. The top row's y stays
 * at 0, pinned at the shoulders.
 */
package com.tornemex.cosmetics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class CapePhysicsTest {
	/**
	 * Index of the last simulated row.
	 */
	private static final int BOTTOM = CapePhysicsSimulator.ROWS - 1;

	@Test
	void theCapeHangsStillSwingsBackWhenRunningLessInTheAirAndStaysPinnedAtTheShoulders() {
		LocalPlayer player = new LocalPlayer(new GameProfile(UUID.randomUUID(), "Steve"), null);
		player.setOnGround(true);
		CapePhysicsSimulator still = settle(player);
		assertEquals(-0.65f, still.y(7, BOTTOM), 0.05f);
		assertEquals(0.2f, still.z(7, BOTTOM), 0.05f);

		// 0.28 blocks per tick along +z, which is straight ahead at the default yaw of 0.
		player.setDeltaMovement(new Vec3(0, 0, 0.28));
		player.setSprinting(true);
		CapePhysicsSimulator running = settle(player);
		assertTrue(running.z(7, BOTTOM) > 0.9f && running.y(7, BOTTOM) > -0.4f);
		player.setOnGround(false);
		assertTrue(settle(player).z(7, BOTTOM) < running.z(7, BOTTOM));
		// Facing east (yaw -90) the same motion is sideways: less wind than running forward.
		player.setOnGround(true);
		player.setYRot(-90);
		// running is the earlier settled simulator, compared against a new one for the turned
		// player.
		assertTrue(settle(player).z(7, BOTTOM) < running.z(7, BOTTOM));
		assertEquals(0f, running.y(3, 0));
	}

	private static CapePhysicsSimulator settle(LocalPlayer player) {
		CapePhysicsSimulator sim = new CapePhysicsSimulator();
		// Each call starts from a new simulator, so earlier states don't carry over.
		for (int i = 0; i < 60; i++) sim.tick(player);
		return sim;
	}
}
