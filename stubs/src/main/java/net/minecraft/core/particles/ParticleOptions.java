// Stand-in for Minecraft's particle options (host type; not the real game).
package net.minecraft.core.particles;

public interface ParticleOptions {
	/** The particle type's name, such as {@code flame}. */
	String name();
}
