// Stand-in for Minecraft's player movement input (host type; not the real game).
package net.minecraft.world.entity.player;

public record Input(boolean forward, boolean backward, boolean left, boolean right, boolean jump, boolean shift,
		boolean sprint) {
}
