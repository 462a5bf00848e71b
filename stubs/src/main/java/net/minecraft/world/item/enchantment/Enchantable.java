// Stand-in for Minecraft's enchantable component (host type; not the real game).
package net.minecraft.world.item.enchantment;

public record Enchantable(int value) {
}
