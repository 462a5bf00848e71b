// Stand-in for Minecraft's LocalPlayer, the player this client controls (host type; not the real game).
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.phys.Vec3;

public class LocalPlayer extends AbstractClientPlayer {
	public final ClientPacketListener connection;
	public ClientInput input = new ClientInput();

	public LocalPlayer(GameProfile gameProfile, ClientPacketListener connection) {
		super(gameProfile);
		this.connection = connection;
	}

	/**
	 * Moves by input.keyPresses: walks along the facing (sprinting 1.3 times as fast, sneaking 0.3 times),
	 * jumps off the ground. Sprint starts with the sprint key while going forward and ends when not going
	 * forward, when sneaking or against a wall.
	 */
	public void aiStep(ClientLevel level) {
		Input in = input.keyPresses;
		if (in.sprint() && in.forward() && !in.shift()) setSprinting(true);
		else if (!in.forward() || in.shift() || horizontalCollision) setSprinting(false);
		int forward = (in.forward() ? 1 : 0) - (in.backward() ? 1 : 0);
		int left = (in.left() ? 1 : 0) - (in.right() ? 1 : 0);
		double length = Math.sqrt(forward * forward + left * left);
		double speed = length == 0 ? 0 : 0.2158 * (isSprinting() ? 1.3 : 1) * (in.shift() ? 0.3 : 1) / length;
		float yaw = getYRot() * Mth.DEG_TO_RAD;
		double dx = (-Mth.sin(yaw) * forward + Mth.cos(yaw) * left) * speed;
		double dz = (Mth.cos(yaw) * forward + Mth.sin(yaw) * left) * speed;
		// Sets the velocity straight from the keys, where the game's player accelerates under
		// friction and drag.
		setDeltaMovement(new Vec3(dx, in.jump() && onGround() ? 0.42 : getDeltaMovement().y, dz));
		move(level);
		yBodyRot = getYRot();
		walkAnimation.update(Math.min(1.0f, (float) Math.sqrt(dx * dx + dz * dz) * 4.0f), 0.4f);
	}

	/** Turns by mouse movement: 0.15 degrees a pixel, looking at most straight up or down. */
	public void turn(double dx, double dy) {
		setYRot(getYRot() + (float) dx * 0.15f);
		setXRot(Mth.clamp(getXRot() + (float) dy * 0.15f, -90.0f, 90.0f));
	}

	/** Back to full health, standing where it is. */
	public void respawn() {
		// Only restores health here; the game's respawn asks the server to respawn the player.
		setHealth(20.0f);
	}
}
