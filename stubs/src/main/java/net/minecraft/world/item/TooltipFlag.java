// Stand-in for Minecraft's tooltip detail flag (host type; not the real game).
package net.minecraft.world.item;

public enum TooltipFlag {
	NORMAL,
	ADVANCED
}
