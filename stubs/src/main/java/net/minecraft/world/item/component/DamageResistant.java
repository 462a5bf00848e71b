// Stand-in for Minecraft's damage-resistant component: the kind of damage the item survives (host type; not the real game).
package net.minecraft.world.item.component;

public record DamageResistant(String damageTypes) {
}
