// Stand-in for Minecraft's LivingEntity (host type; not the real game).
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;

public abstract class LivingEntity extends Entity {
	private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
	protected int armorValue;
	public float yBodyRot;
	/** Ticks left of the hurt shake; 10 after a hit. */
	public int hurtTime;
	private float health = 20.0f;
	public final WalkAnimationState walkAnimation = new WalkAnimationState();

	protected LivingEntity(UUID uuid, float bbWidth, float bbHeight) {
		super(uuid, bbWidth, bbHeight);
	}

	/** Counts every effect down and drops the ones that ran out. */
	@Override
	public void tick() {
		super.tick();
		if (hurtTime > 0) hurtTime--;
		effects.values().removeIf(effect -> !effect.tick());
	}

	/** Takes the damage and starts the hurt shake. */
	public void hurt(float amount) {
		setHealth(health - amount);
		hurtTime = 10;
	}

	public void setHealth(float health) {
		this.health = Math.max(0.0f, health);
	}

	public boolean isDeadOrDying() {
		return health <= 0.0f;
	}

	public MobEffectInstance getEffect(MobEffect effect) {
		return effects.get(effect);
	}

	/** Adds the effect, replacing an instance of the same effect. */
	public boolean addEffect(MobEffectInstance instance) {
		// Replaces outright; the game merges with an existing instance of the effect.
		effects.put(instance.getEffect(), instance);
		return true;
	}

	public boolean removeEffect(MobEffect effect) {
		return effects.remove(effect) != null;
	}

	public Collection<MobEffectInstance> getActiveEffects() {
		return Collections.unmodifiableCollection(effects.values());
	}

	public int getArmorValue() {
		return armorValue;
	}
}
