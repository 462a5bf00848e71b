// Stand-in for Minecraft's Player (host type; not the real game).
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.entity.LivingEntity;

public abstract class Player extends LivingEntity {
	private final GameProfile gameProfile;

	protected Player(GameProfile gameProfile) {
		super(gameProfile.id(), 0.6f, 1.8f);
		this.gameProfile = gameProfile;
	}

	public GameProfile getGameProfile() {
		return gameProfile;
	}
}
