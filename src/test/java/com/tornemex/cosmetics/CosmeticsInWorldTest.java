/*
 * Runs a scripted world session with every cosmetic slot equipped and a blank cape PNG. It then
 * reads the recorded particle counts, vertex counts per render type and the cape's camera-space
 * extents for each state. A second run with hideCosmetics set checks that the particles and
 * cosmetic geometry disappear while the hitbox stays.
 */
package com.tornemex.cosmetics;

import static com.tornemex.features.WorldRun.JOIN;
import static com.tornemex.features.WorldRun.run;
import static com.tornemex.features.WorldRun.states;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CosmeticsInWorldTest {
	/**
	 * Left without its closing brace, so each run appends either } or the hideCosmetics field and
	 * }.
	 */
	private static final String EQUIPPED = "{\"cape\":\"gold\",\"wings\":\"angel\",\"hat\":\"halo\",\"gloves\":\"boxing\","
			+ "\"boots\":\"rocket\",\"aura\":\"holy\",\"weapon\":\"sword_neon\",\"particleTrail\":\"hearts\"";

	@TempDir
	Path dir;

	@Test
	void equippedCosmeticsSpawnParticlesTheCapeMovesWithThePlayerAndHideStopsThemAll() throws Exception {
		Files.createDirectories(dir.resolve("config/nova-capes"));
		// A 64 x 32 transparent image is enough for texture() to find and register gold's cape.
		ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_ARGB), "png", dir.resolve("config/nova-capes/gold.png").toFile());
		// Third person (F5), standing, then sprinting forward.
		String script = JOIN + "key f5\ntick 12\nstate\ndown lctrl\ndown w\ntick 12\nstate\n";
		List<Map<String, String>> s = states(run(dir, script, "nova-cosmetics.json", EQUIPPED + "}"));
		// Counts are stripped and braces turned to brackets, leaving only the particle names.
		assertEquals("[cloud, crit, end_rod, flame, heart]", s.get(0).get("particles").replaceAll("=\\d+", "").replace("{", "[").replace("}", "]"));
		// The cape's 21 x 13 cells, both sides; boxes: the mob's hitbox, 2 wings, hat, 2 gloves, 2 boots, aura, weapon.
		assertTrue(s.get(0).get("vertices").endsWith("entity_cutout=2184, lines=" + 24 * 10 + "}"), s.get(0).get("vertices"));
		float[] hanging = capeBox(s.get(0));
		float[] flying = capeBox(s.get(1));
		// Hanging means taller than 0.6 and under 0.1 deep; sprinting means under 0.4 tall and
		// over 0.5 deep.
		assertTrue(hanging[4] - hanging[1] > 0.6f && hanging[5] - hanging[2] < 0.1f);
		assertTrue(flying[4] - flying[1] < 0.4f && flying[5] - flying[2] > 0.5f);

		s = states(run(dir, script, "nova-cosmetics.json", EQUIPPED + ",\"hideCosmetics\":true}"));
		// With cosmetics hidden, only the hitbox's 24 line vertices remain.
		assertEquals(List.of("{}", "{item_entity_translucent_cull=4, lines=24}"), List.of(s.get(0).get("particles"), s.get(0).get("vertices")));
	}

	/** The cape's box in camera space: min x, y, z, max x, y, z. */
	private static float[] capeBox(Map<String, String> state) {
		// Captures the two parenthesised triples after entity_cutout= in the extents string and
		// splits them into six numbers.
		String[] n = state.get("extents").replaceAll(".*entity_cutout=\\(([^)]*)\\)-\\(([^)]*)\\).*", "$1 $2").split(" ");
		float[] box = new float[6];
		for (int i = 0; i < 6; i++) box[i] = Float.parseFloat(n[i]);
		return box;
	}
}
