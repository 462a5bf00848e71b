// Stand-in for Minecraft's ParticleEngine: counts the particles spawned by type (host type; not the real game).
package net.minecraft.client.particle;

import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.particles.ParticleOptions;

public class ParticleEngine {
	private final Map<String, Integer> counts = new TreeMap<>();

	public void createParticle(ParticleOptions options, double x, double y, double z, double xSpeed, double ySpeed,
			double zSpeed) {
		// Only counts the type here; the game's engine builds a particle, adds it and returns it.
		counts.merge(options.name(), 1, Integer::sum);
	}

	/** Particles spawned so far by type name. */
	public Map<String, Integer> particleCounts() {
		return new TreeMap<>(counts);
	}
}
