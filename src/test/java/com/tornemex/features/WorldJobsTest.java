/*
 * Drives a whole client process through scripted input via WorldRun and checks the state blocks it
 * prints and the files it writes under the test's temporary game directory. Each script starts
 * with JOIN, which enters a new single-player world, and continues with key, click, tick, type,
 * chat and state commands; toggle() flips a feature through the mods screen and BACK returns to
 * the game. states() splits the output into one map per state command, in order, so assertions
 * index them by each state's position in the script. run() marks the welcome screen as already
 * shown and can seed config files, while launch() does neither, which the welcome test relies on;
 * tests that run twice on the same dir check what survives a restart.
 */
package com.tornemex.features;

import static com.tornemex.features.WorldRun.BACK;
import static com.tornemex.features.WorldRun.JOIN;
import static com.tornemex.features.WorldRun.run;
import static com.tornemex.features.WorldRun.states;
import static com.tornemex.features.WorldRun.toggle;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The in-world jobs, each run from the client start with a command script (mixins applied by the loader). */
class WorldJobsTest {
	@TempDir
	Path dir;

	@Test
	void welcomeOpensOnTheFirstJoinOnly() throws Exception {
		// launch(), unlike run(), writes no welcome flag, so this is a genuine first start.
		List<Map<String, String>> first = states(WorldRun.launch(dir, JOIN + "state\nkey escape\n"));
		assertEquals("NovaWelcomeScreen", first.get(0).get("screen"));
		assertTrue(Files.isDirectory(dir.resolve("saves/New World/datapacks")));
		assertTrue(Files.exists(dir.resolve("config/nova-client-welcome-shown")));
		// The second start finds the flag the first one wrote and opens no screen.
		assertEquals("none", states(WorldRun.launch(dir, JOIN + "state\n")).get(0).get("screen"));
	}

	@Test
	void keysInTheWorld() throws Exception {
		// Keybinds screen: Toggle Hit Color (the 12th row) bound to K.
		String out = run(dir, JOIN + "key rshift\ntick\nstate\nclick 749 440\ntick 10\nclick 615 401\nkey k\nclick 427 427\n"
				+ BACK + "key k\ntick\nkey h\ntick\nstate\nkey escape\ntick\nkey escape\ntick\n"
				+ "key b\nkey f6\nkey p\ntick\nstate\nkey o\ntick\nkey g\ndown w\ntick 2\nstate\nkey f6\ntick\nstate\n");
		List<Map<String, String>> s = states(out);
		assertEquals("NovaModsScreen", s.get(0).get("screen"));
		assertEquals("NovaHudEditScreen", s.get(1).get("screen"));
		// The K pressed after BACK is the rebound Toggle Hit Color key, so the saved config shows
		// hitColor switched off.
		assertTrue(Files.readString(dir.resolve("config/nova-features.json")).contains("\"hitColor\":false"));
		// After B, F6 and P: night vision on, the camera behind the player, and 24 + 26 line
		// vertices for the mob's box and one new waypoint.
		assertEquals(List.of("on", "THIRD_PERSON_BACK", 24 + 26), List.of(s.get(2).get("night vision"), s.get(2).get("camera"), lines(s.get(2))));
		// O removed that waypoint, leaving 24, and G with W held leaves the player sprinting.
		assertEquals(List.of("true", 24), List.of(s.get(3).get("sprinting"), lines(s.get(3))));
		// F6 again: back to the camera from before.
		assertEquals("FIRST_PERSON", s.get(4).get("camera"));
	}

	@Test
	void reboundKeysFireAtOnceAndAfterARestart() throws Exception {
		// Keybinds screen: Open Mods Menu (the 1st row) bound to M, Add Waypoint (the 8th) unbound.
		String out = run(dir, JOIN + "key rshift\ntick\nclick 749 440\ntick 10\nclick 615 93\nkey m\nclick 615 289\nkey delete\n"
				+ "click 427 427\n" + BACK + "key m\ntick\nstate\n");
		assertEquals("NovaModsScreen", states(out).get(0).get("screen"));
		// A second start on the same dir: RSHIFT no longer opens the mods screen and the unbound P
		// adds no waypoint, so 24 line vertices remain, while M still opens it.
		List<Map<String, String>> s = states(run(dir, JOIN + "key rshift\nkey p\ntick\nstate\nkey m\ntick\nstate\n"));
		assertEquals(List.of("none", 24), List.of(s.get(0).get("screen"), lines(s.get(0))));
		assertEquals("NovaModsScreen", s.get(1).get("screen"));
	}

	@Test
	void toggleSneakSneaksFromTheTapToTheNextTap() throws Exception {
		String out = run(dir, JOIN + toggle("toggleSneak") + "key lshift\ntick\nstate\ndown w\ntick 10\nstate\n"
				+ "up w\nkey lshift\ntick\nstate\ndown w\ntick 10\nstate\n");
		List<Map<String, String>> s = states(out);
		// 10 ticks at walking speed cover 2.16 blocks, sneaking 0.3 times that.
		assertEquals(0.65, z(s.get(1)) - z(s.get(0)), 0.01);
		// The second tap ends the sneak, so the next 10 ticks cover the full walking distance.
		assertEquals(2.16, z(s.get(3)) - z(s.get(2)), 0.01);
	}

	@Test
	void aSneakMadeWhileToggleSneakWasOffDoesNotFlipItsLatch() throws Exception {
		// Opening the mods screen lets go of the sneak key, dropping the press queued while the toggle was off.
		String out = run(dir, JOIN + "key lshift\n" + toggle("toggleSneak") + "state\nkey lshift\ntick\nstate\ndown w\ntick 10\nstate\n");
		List<Map<String, String>> s = states(out);
		// The state right after the toggle shows the earlier press did not latch sneaking.
		assertEquals("false", s.get(0).get("sneaking"));
		// Only the tap made after the toggle latches it: the walk covers the sneaking 0.65 blocks.
		assertEquals(0.65, z(s.get(2)) - z(s.get(1)), 0.01);
	}

	static double z(Map<String, String> state) {
		// The position value holds three space-separated coordinates; index 2 is z.
		return Double.parseDouble(state.get("position").split(" ")[2]);
	}

	@Test
	void hudSizeCyclesThroughAllItsPresetsAndIsKeptAcrossARestart() throws Exception {
		// The HUD editor's Size button, four times: 100 -> 125 -> 150 -> 200 -> 250%.
		String size = "click 421 417\n";
		run(dir, JOIN + "key h\ntick\n" + size.repeat(4));
		// Four presses take 100% through 125, 150 and 200 to 250%, saved as 2.5.
		assertTrue(Files.readString(dir.resolve("config/nova-ui-prefs.json")).contains("\"hudScale\":2.5"));
		// After a restart, Size goes on from 250% and wraps to 75%.
		run(dir, JOIN + "key h\ntick\n" + size);
		assertTrue(Files.readString(dir.resolve("config/nova-ui-prefs.json")).contains("\"hudScale\":0.75"));
	}

	/** Vertices drawn as lines: 24 a box (the mob's hitbox), 26 a waypoint. */
	static int lines(Map<String, String> state) {
		// Keeps the digits after lines=; if the value holds no lines= entry, replaceAll returns it
		// unchanged and parseInt throws.
		return Integer.parseInt(state.get("vertices").replaceAll(".*lines=(\\d+).*", "$1"));
	}

	@Test
	void zoomEasesTheFovAndStaticFovIgnoresSprinting() throws Exception {
		// zoom is enabled through the seeded config, and C is the key held for zoom.
		String out = run(dir, JOIN + "down lctrl\ndown w\ntick 2\nstate\n" + toggle("staticFov") + "tick\nstate\n"
				+ "up w\nup lctrl\ndown c\ntick\nstate\ntick 20\nstate\nup c\ntick 40\nstate\n",
				"nova-features.json", "{\"zoom\": true}");
		List<Map<String, String>> s = states(out);
		assertEquals("true", s.get(0).get("sprinting"));
		// With CTRL and W held for two ticks the player sprints and the fov reads 70.0; after
		// staticFov is flipped, with the sprint still held, it reads 80.5.
		assertEquals("70.0", s.get(0).get("fov"));
		assertEquals("80.5", s.get(1).get("fov"));
		float easing = Float.parseFloat(s.get(2).get("fov"));
		// One tick after C goes down the fov lies strictly between 70 and 21, which shows it eases
		// rather than jumps.
		assertTrue(easing < 70 && easing > 21, "" + easing);
		assertEquals("21.0", s.get(3).get("fov"));
		// 40 ticks after C is released the fov is back at 70.
		assertEquals("70.0", s.get(4).get("fov"));
	}

	@Test
	void fogCustomizerPushesTheFogOutAndAHighFpsBoostPullsItIn() throws Exception {
		String out = run(dir, JOIN + "state\n" + toggle("fogCustomizer") + "state\n" + toggle("fpsBoost") + "state\n");
		List<Map<String, String>> s = states(out);
		// The default fog at 12 chunks, 192 blocks: the environmental fog spans a quarter of the
		// distance to all of it, and the render-distance fog starts at 0.9 × 192 = 172.8.
		assertEquals("environmental 48.0-192.0, render distance 172.8-192.0", s.get(0).get("fog"));
		assertEquals("environmental 64.0-256.0, render distance 172.8-220.0", s.get(1).get("fog"));
		// Medium boost: 5 chunks, and the boost's fog (ending at 98 blocks) starts the render-distance fog at 39.3 blocks.
		assertEquals("environmental 20.0-80.0, render distance 39.3-80.0", s.get(2).get("fog"));
	}

	@Test
	void noHurtCamBlockOutlineAndMotionBlurFollowTheirToggles() throws Exception {
		String out = run(dir, JOIN + "hurt\nstate\n" + toggle("noHurtCam") + toggle("blockOutline") + toggle("motionBlur")
				+ "hurt\ntick\nstate\n");
		List<Map<String, String>> s = states(out);
		// Before the toggles the hurt bob is applied, the outline drawn and the blur skipped;
		// flipping the three features reverses each one.
		assertEquals(List.of("applied", "on", "cancelled"),
				List.of(s.get(0).get("hurt bob"), s.get(0).get("block outline"), s.get(0).get("blur")));
		assertEquals(List.of("cancelled", "off", "run"),
				List.of(s.get(1).get("hurt bob"), s.get(1).get("block outline"), s.get(1).get("blur")));
	}

	@Test
	void fullbrightPerspectiveFreeLookAndToggleSprintSneak() throws Exception {
		String out = run(dir, JOIN + "key b\ntick\nstate\nkey b\ntick\n" + toggle("perspective") + "tick\nstate\n"
				+ toggle("perspective") + "tick\nmove 0 0\ndown lalt\ntick\nmove 200 0\ntick\nstate\nup lalt\ntick\nstate\n"
				+ toggle("toggleSneak") + "key g\nkey lshift\ndown w\ntick 3\nstate\nup w\ndown s\ntick\nup s\nkey lshift\ndown w\ntick\nstate\n",
				"nova-features.json", "{\"freeLook\": true}");
		List<Map<String, String>> s = states(out);
		assertEquals("on", s.get(0).get("night vision"));
		// The second B turns night vision off; the toggled perspective feature puts the camera
		// behind the player.
		assertEquals(List.of("off", "THIRD_PERSON_BACK"), List.of(s.get(1).get("night vision"), s.get(1).get("camera")));
		assertEquals("FIRST_PERSON", s.get(2).get("camera"));
		// With free look enabled in the seeded config and LALT held, a 200-pixel mouse move turns
		// the view to 30 0; letting go of LALT brings it back to 0 0.
		assertEquals("30.0 0.0", s.get(2).get("rotation"));
		assertEquals("0.0 0.0", s.get(3).get("rotation"));
		// With toggleSneak on, G and a tap of LSHIFT make the player walk sprinting and sneaking
		// at once.
		assertEquals(List.of("true", "true"), List.of(s.get(4).get("sprinting"), s.get(4).get("sneaking")));
		// Stepping back with S and tapping LSHIFT again leaves both off on the next walk.
		assertEquals(List.of("false", "false"), List.of(s.get(5).get("sprinting"), s.get(5).get("sneaking")));
	}

	@Test
	void autoGgOnceAfterDeathAndMentionsHighlighted() throws Exception {
		String out = run(dir, JOIN + "chat Bob hi player\nchat Bob hello\nchat Al @team go\ndie\ntick\nstate\nwait 450\ntick\ntick\nstate\n",
				"nova-features.json", "{\"autoGG\": true}");
		List<Map<String, String>> s = states(out);
		// The line containing player and the @team line get the highlight colour in bold; the line
		// with neither stays plain.
		assertEquals("[<Bob> hi player [#a29bfe bold], <Bob> hello, <Al> @team go [#a29bfe bold]]", s.get(0).get("chat"));
		// Right after dying the death screen is open and nothing has been sent, since the message
		// waits 400 ms.
		assertEquals(List.of("DeathScreen", "[]"), List.of(s.get(0).get("screen"), s.get(0).get("sent chat")));
		// After 450 ms and two ticks exactly one gg has been sent.
		assertEquals("[gg]", s.get(1).get("sent chat"));
	}

	@Test
	void waypointsAddRemoveSaveLoadClearAndDraw() throws Exception {
		// Three waypoints 2 blocks apart: O removes the nearest, K (bound to Remove Last Waypoint) the last.
		String out = run(dir, JOIN + "key p\ndown w\ntick 10\nup w\nkey p\ndown w\ntick 10\nup w\nkey p\ntick\nstate\nkey o\ntick\n"
				+ "state\nkey rshift\ntick 10\nclick 749 440\ntick 10\nclick 615 345\nkey k\nclick 427 427\n" + BACK
				+ "key k\ntick\nstate\n");
		List<Map<String, String>> s = states(out);
		// Each waypoint adds 26 line vertices to the mob's 24: three, then two, then one.
		assertEquals(List.of(24 + 3 * 26, 24 + 2 * 26, 24 + 26), List.of(lines(s.get(0)), lines(s.get(1)), lines(s.get(2))));
		// Only Waypoint 1 is left, and the pattern allows a single object in the saved array.
		assertTrue(Files.readString(dir.resolve("config/nova-waypoints.json")).matches("\\[\\{\"name\":\"Waypoint 1\",[^{]*\\}\\]"));
		// The next join loads it; the mods screen's Clear WP clears it.
		s = states(run(dir, JOIN + "state\nkey rshift\ntick 10\nclick 352 440\n" + BACK + "state\n"));
		assertEquals(List.of(24 + 26, 24), List.of(lines(s.get(0)), lines(s.get(1))));
		// Clearing also rewrites the file as an empty array.
		assertEquals("[]", Files.readString(dir.resolve("config/nova-waypoints.json")));
	}

	@Test
	void aCutOffWaypointFileLoadsNoWaypointsAndTheClientStarts() throws Exception {
		// The seeded waypoint file is cut off mid-object.
		String out = run(dir, JOIN + "state\nkey p\ntick\nstate\n", "nova-waypoints.json", "[{\"name\":\"Home\",\"x\":1");
		List<Map<String, String>> s = states(out);
		// The broken file loads no waypoints, yet P still adds one afterwards.
		assertEquals(List.of(24, 24 + 26), List.of(lines(s.get(0)), lines(s.get(1))));
	}

	@Test
	void hudLinesFollowTheirTogglesAndTheMinimapShowsTerrainAndEntities() throws Exception {
		String out = run(dir, JOIN + "frame hud.png\nstate\n" + toggle("fps") + toggle("timeDisplay") + toggle("directionHud")
				+ "key b\nkey p\ntick\nstate\n");
		List<Map<String, String>> s = states(out);
		// Default HUD lines, each followed by its colour, before any toggle.
		assertTrue(s.get(0).get("texts").startsWith("[FPS: 60 #a29bfe, XYZ: 7.5 / 63.0 / 0.5  [7 63 0] #00cec9, Ping: 0ms #8892b0, "
				+ "Armor: 0 #00cec9, W #b0b8c8"), s.get(0).get("texts"));
		// After FPS is switched off and time and direction on, the FPS line is gone and Facing and
		// Time appear; the night vision from B adds Effects: 1 and the waypoint from P a 0m
		// distance line.
		assertTrue(s.get(1).get("texts").startsWith("[XYZ: 7.5 / 63.0 / 0.5  [7 63 0] #00cec9, Facing: S (0) #e8eaf6, Ping: 0ms #8892b0, "
				+ "Time: 06:"), s.get(1).get("texts"));
		assertTrue(s.get(1).get("texts").contains("Armor: 0 #00cec9, Effects: 1 #e17055, Waypoint 1 0m #00cec9, W #"), s.get(1).get("texts"));
		BufferedImage hud = ImageIO.read(dir.resolve("hud.png").toFile());
		Set<Integer> minimap = new HashSet<>();
		// The minimap is looked for in the area from x 0 to 119 and y 330 to 479 of the captured
		// frame.
		for (int x = 0; x < 120; x++) {
			for (int y = 330; y < 480; y++) minimap.add(hud.getRGB(x, y));
		}
		// Grass at normal brightness, water, the mob's and the dropped item's dots; the crosshair in the hit colour.
		assertTrue(minimap.containsAll(List.of(0xFF6D9930, 0xFF3737DC, 0xFFFF6B6B, 0xFFFDCB6E)));
		assertEquals(0xFFFF6B6B, hud.getRGB(431, 240));
	}

	@Test
	void cpsCountsAttacksAndKeystrokesLightHeldKeys() throws Exception {
		String out = run(dir, JOIN + "attack\nattack\nclick 400 200\nwait 1100\ndown w\ndown space\ntick\nstate\n");
		String texts = states(out).get(0).get("texts");
		// The held W and space are drawn in white and the rest in grey, and CPS reads 3 from the
		// two attack commands and the click.
		assertTrue(texts.contains("W #ffffff, A #b0b8c8, S #b0b8c8, D #b0b8c8, SP #ffffff, SH #b0b8c8, LMB #b0b8c8, RMB #b0b8c8, "
				+ "CPS: 3 #ffffff"), texts);
	}

	@Test
	void hitboxesOreHighlighterItemPhysicsAndItemTooltips() throws Exception {
		// itemTooltips is enabled through the seeded config; the tooltip command prints each
		// tooltip line prefixed with tooltip:.
		String out = run(dir, JOIN + "state\n" + toggle("itemPhysics") + "state\ntick\nstate\ntick 30\nstate\n" + toggle("oreHighlighter")
				+ toggle("hitboxes") + "state\ntooltip minecraft:apple\n", "nova-features.json", "{\"itemTooltips\": true}");
		List<Map<String, String>> s = states(out);
		assertEquals(24, lines(s.get(0)));
		// Without item physics the dropped sword is level, its facing having a y of 0.00.
		assertTrue(s.get(0).get("items").matches("\\[minecraft:diamond_sword facing \\(-?[0-9.]+, 0\\.00, -?[0-9.]+\\) in the air]"));
		assertNotEquals(s.get(1).get("items"), s.get(2).get("items"));
		// Once item physics is on, a tick changes the pose and tilts it out of level while it is
		// still falling.
		assertTrue(s.get(2).get("items").endsWith("in the air]") && !s.get(2).get("items").contains(", 0.00, "));
		// 30 ticks later it lies on the ground facing straight down.
		assertEquals("[minecraft:diamond_sword facing (0.00, -1.00, 0.00) on ground]", s.get(3).get("items"));
		// 33 ore blocks within 8 blocks, no hitbox.
		assertEquals(33 * 24, lines(s.get(4)));
		assertTrue(out.contains("tooltip: minecraft:apple\ntooltip: \ntooltip: Horizon\ntooltip: ID: minecraft:apple\n"
				+ "tooltip: Stack: 1 / 64\ntooltip: Food: 4 hunger\ntooltip: Saturation: 2.4\n"), out);
	}

	@Test
	void fpsBoostAppliesItsLevelsAndRestoresTheBaseline() throws Exception {
		String out = run(dir, JOIN + toggle("fpsBoost") + "state\n" + toggle("fpsBoost") + "state\n");
		List<Map<String, String>> s = states(out);
		assertTrue(s.get(0).get("fog").endsWith("render distance 39.3-80.0"), s.get(0).get("fog"));
		// The HUD's FPS line shows the Medium level at 62% with 5 chunks, coloured #ff7675.
		assertTrue(s.get(0).get("texts").matches("\\[FPS: 60  .Medium . 62% . RD 5 #ff7675, .*"), s.get(0).get("texts"));
		assertTrue(s.get(1).get("fog").endsWith("render distance 172.8-192.0"), s.get(1).get("fog"));
		// Turning the boost off writes the player's baseline back to options.txt: 12 chunks, fancy
		// graphics and clouds, all particles.
		assertTrue(Files.readString(dir.resolve("options.txt")).startsWith("renderDistance:12\nsimulationDistance:12\n"
				+ "entityDistanceScaling:1.0\ngraphicsPreset:fancy\nrenderClouds:fancy\nparticles:all\n"));
		// The boost lifts the frame-rate cap; turning it off puts the player's cap back.
		assertTrue(Files.readString(dir.resolve("options.txt")).contains("\nmaxFps:120\n"));
	}

	@Test
	void aLowBoostKeepsAFastGraphicsBaseline() throws Exception {
		// Only JOIN runs here: the seeded LOW mode and fast baseline must survive the client start
		// and show up in options.txt.
		run(dir, JOIN, "nova-features.json", "{\"fpsBoost\": true}", "nova-fps-boost.json",
				"{\"mode\": \"LOW\", \"hasBaseline\": true, \"baseGraphics\": \"fast\"}");
		assertTrue(Files.readString(dir.resolve("options.txt")).contains("\ngraphicsPreset:fast\n"));
	}
}
