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
	public final WalkAnimationState walkAnimation = new WalkAnimationState();

	protected LivingEntity(UUID uuid, float bbWidth, float bbHeight) {
		super(uuid, bbWidth, bbHeight);
	}

	/** Counts every effect down and drops the ones that ran out. */
	@Override
	public void tick() {
		super.tick();
		effects.values().removeIf(effect -> !effect.tick());
	}

	public MobEffectInstance getEffect(MobEffect effect) {
		return effects.get(effect);
	}

	/** Adds the effect, replacing an instance of the same effect. */
	public boolean addEffect(MobEffectInstance instance) {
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
