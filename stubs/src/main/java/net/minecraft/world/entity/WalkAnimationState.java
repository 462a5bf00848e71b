// Stand-in for Minecraft's limb-swing state of a walking entity (host type; not the real game).
package net.minecraft.world.entity;

public class WalkAnimationState {
	private float speed;
	private float position;

	/** Eases the swing speed toward targetSpeed by factor and advances the swing by it. */
	public void update(float targetSpeed, float factor) {
		speed += (targetSpeed - speed) * factor;
		position += speed;
	}

	public float speed() {
		return speed;
	}

	public float position() {
		return position;
	}
}
