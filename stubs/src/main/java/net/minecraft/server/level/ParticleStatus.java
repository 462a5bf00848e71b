// Stand-in for Minecraft's ParticleStatus option values (host type; not the real game).
package net.minecraft.server.level;

public enum ParticleStatus {
	ALL,
	DECREASED,
	MINIMAL
}
