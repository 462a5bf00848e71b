// Stand-in for Minecraft's AbstractClientPlayer, a player as the client sees it (host type; not the real game).
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.entity.player.Player;

public class AbstractClientPlayer extends Player {
	private boolean scoping;

	public AbstractClientPlayer(GameProfile gameProfile) {
		super(gameProfile);
	}

	public boolean isScoping() {
		return scoping;
	}

	/**
	 * The factor on the field of view: 0.1 while looking through a spyglass, otherwise 1.15 while
	 * sprinting and 1 when not, with the change from 1 scaled by fovEffectScale.
	 */
	public float getFieldOfViewModifier(boolean applyScoping, float fovEffectScale) {
		if (applyScoping && isScoping()) return 0.1f;
		float modifier = 1.0f;
		// Fixed here; the game derives this from the movement speed and also widens the view while
		// flying or drawing a bow.
		if (isSprinting()) modifier *= 1.15f;
		return 1.0f + (modifier - 1.0f) * fovEffectScale;
	}
}
