// Stand-in for Minecraft's Entity (host type; not the real game).
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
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

	public UUID getUUID() {
		return uuid;
	}

	public boolean isAlive() {
		return !removed;
	}

	public void discard() {
		removed = true;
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
