// Stand-in for Minecraft's Mob, a living entity of the world (host type; not the real game).
package net.minecraft.world.entity;

import java.util.UUID;

public class Mob extends LivingEntity {
	public Mob(UUID uuid, float bbWidth, float bbHeight) {
		super(uuid, bbWidth, bbHeight);
	}
}
