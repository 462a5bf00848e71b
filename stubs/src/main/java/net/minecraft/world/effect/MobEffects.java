// Stand-in for Minecraft's effect constants (host type; not the real game).
package net.minecraft.world.effect;

public final class MobEffects {
	/**
	 * A plain MobEffect here; the game's constants are holders.
	 */
	public static final MobEffect NIGHT_VISION = new MobEffect("night_vision");

	private MobEffects() {
	}
}
