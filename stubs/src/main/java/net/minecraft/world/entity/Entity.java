// Stand-in for Minecraft's Entity (host type; not the real game).
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
	private final UUID uuid;
	private final float bbWidth;
	private final float bbHeight;
	private Vec3 position = Vec3.ZERO;
	private Vec3 deltaMovement = Vec3.ZERO;
	private float yRot;
	private float xRot;
	private boolean onGround;
	private boolean sprinting;
	private boolean removed;
	protected boolean wasTouchingWater;
	public boolean horizontalCollision;
	public int tickCount;

	protected Entity(UUID uuid, float bbWidth, float bbHeight) {
		this.uuid = uuid;
		this.bbWidth = bbWidth;
		this.bbHeight = bbHeight;
	}

	public void tick() {
		tickCount++;
	}

	/**
	 * Moves by deltaMovement through the level: steps up one block, stops at a wall two blocks high
	 * (horizontalCollision), lands on solid blocks (onGround); then gravity, slowed in water, and ground
	 * friction change deltaMovement for the next tick.
	 */
	public void move(ClientLevel level) {
		Vec3 d = deltaMovement;
		double x = position.x + d.x;
		double y = position.y;
		double z = position.z + d.z;
		horizontalCollision = false;
		// Tests single points under the feet and steps up a full block; the game collides the
		// whole bounding box and steps at most its step height, 0.6 for most mobs.
		if (solid(level, x, y, z)) {
			if (solid(level, x, y + 1, z) || solid(level, x, y + 2, z)) {
				horizontalCollision = true;
				x = position.x;
				z = position.z;
			} else {
				y = Mth.floor(y) + 1;
			}
		}
		y += d.y;
		onGround = d.y <= 0 && solid(level, x, y - 1.0e-3, z);
		if (onGround) y = Mth.floor(y - 1.0e-3) + 1;
		wasTouchingWater = level.getBlockState(BlockPos.containing(x, y, z)).getBlock() == Blocks.WATER;
		double vy = onGround ? 0 : wasTouchingWater ? d.y * 0.8 - 0.02 : (d.y - 0.08) * 0.98;
		// 0.546 is 0.6, the game's default block friction, times 0.91; here every block grips
		// alike, while in the game ice is slipperier.
		double friction = onGround ? 0.546 : 0.91;
		deltaMovement = new Vec3((x - position.x) * friction, vy, (z - position.z) * friction);
		position = new Vec3(x, y, z);
	}

	private static boolean solid(ClientLevel level, double x, double y, double z) {
		Block block = level.getBlockState(BlockPos.containing(x, y, z)).getBlock();
		return block != Blocks.AIR && block != Blocks.WATER;
	}

	public UUID getUUID() {
		return uuid;
	}

	public boolean isAlive() {
		return !removed;
	}

	public double getX() {
		return position.x;
	}

	public double getY() {
		return position.y;
	}

	public double getZ() {
		return position.z;
	}

	public Vec3 position() {
		return position;
	}

	public void setPos(double x, double y, double z) {
		position = new Vec3(x, y, z);
	}

	public BlockPos blockPosition() {
		return BlockPos.containing(position.x, position.y, position.z);
	}

	public float getBbHeight() {
		return bbHeight;
	}

	/** The box around the entity's feet position, bbWidth wide and bbHeight tall. */
	public AABB getBoundingBox() {
		double h = bbWidth / 2.0;
		return new AABB(position.x - h, position.y, position.z - h, position.x + h, position.y + bbHeight, position.z + h);
	}

	public float getYRot() {
		return yRot;
	}

	public void setYRot(float yRot) {
		this.yRot = yRot;
	}

	public float getXRot() {
		return xRot;
	}

	public void setXRot(float xRot) {
		this.xRot = xRot;
	}

	public Vec3 getDeltaMovement() {
		return deltaMovement;
	}

	public void setDeltaMovement(Vec3 deltaMovement) {
		this.deltaMovement = deltaMovement;
	}

	public boolean onGround() {
		return onGround;
	}

	public void setOnGround(boolean onGround) {
		this.onGround = onGround;
	}

	public boolean isInWater() {
		return wasTouchingWater;
	}

	public boolean isSprinting() {
		return sprinting;
	}

	public void setSprinting(boolean sprinting) {
		this.sprinting = sprinting;
	}
}
