// Stand-in for Minecraft's food component (host type; not the real game).
package net.minecraft.world.food;

public record FoodProperties(int nutrition, float saturation) {
}
