/*
 * Exercises the NOVA MODS screen and the editors it opens, through the Client helper. Each test
 * starts again from the title screen via mods, clicks at fixed GUI coordinates, then checks the
 * screen's class name or the JSON files saved under config. All tests share one client and one
 * game dir, so saved settings carry over; where a test flips a setting such as zoom, it reads the
 * current value first. Some tests save a frame to a PNG and sample pixels at fixed points.
 */
package com.tornemex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tornemex.Game;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mods screen and the editors it opens, driven from the client start (854×480 GUI pixels). */
class ModsScreenTest {
	@TempDir
	static Path dir;

	@BeforeAll
	static void start() throws Exception {
		Files.createDirectories(dir.resolve("config"));
		// The marker file exists before Client.start, so it is already present when the client
		// starts.
		Files.writeString(dir.resolve("config/nova-client-welcome-shown"), "true");
		Client.start(dir);
	}

	private static JsonObject config(String name) throws Exception {
		// The file is parsed again on every call, so each assertion sees what the screen saved
		// most recently.
		return JsonParser.parseString(Files.readString(dir.resolve("config").resolve(name))).getAsJsonObject();
	}

	/** The title's NOVA MODS, then the search box (focused by a click) filtered by the text. */
	private static void mods(String search) throws Exception {
		Client.open("net.minecraft.client.gui.screens.TitleScreen");
		Client.press("NOVA MODS");
		assertEquals("NovaModsScreen", Client.screenName());
		// The click focuses the search box, and the typed text then filters the cards.
		if (!search.isEmpty()) Client.run("click 764 77", "type " + search);
	}

	@Test
	void modsScreenOpensFromTitlePauseAndRightShiftAndItsButtonsWork() throws Exception {
		mods("");
		Client.press("X");
		assertEquals("NovaTitleScreen", Client.screenName());
		mods("");
		// A click at the top-left corner also leaves the mods screen for the title screen, just as
		// the X button does.
		Client.run("click 5 5");
		assertEquals("NovaTitleScreen", Client.screenName());

		Client.press("SINGLEPLAYER");
		// In a world, right shift followed by one tick must open the mods screen.
		Client.run("click 427 258", "key RSHIFT", "tick");
		assertEquals("NovaModsScreen", Client.screenName());
		Client.press("Add WP");
		assertEquals(1, ((List<?>) Game.call("com.tornemex.features.WaypointManager", "all")).size());
		Client.press("Clear WP");
		assertEquals(0, ((List<?>) Game.call("com.tornemex.features.WaypointManager", "all")).size());
		Client.run("key ESCAPE");
		assertEquals("NovaPauseScreen", Client.screenName());
		// Leaves the world so the routes below start from the title screen with no level.
		Game.call(Client.mc(), "disconnect");

		String[][] routes = {{"Keybinds", "NovaKeybindsScreen"}, {"Customize HUD", "NovaHudEditScreen"},
				{"click 401 215", "NovaCrosshairScreen"}, {"click 203 215", "NovaHudEditScreen"}};
		for (String[] route : routes) {
			mods("");
			if (route[0].startsWith("click")) Client.run(route[0]);
			else Client.press(route[0]);
			// The route is the failure message, so a failing entry names which route broke.
			assertEquals(route[1], Client.screenName(), route[0]);
		}
		mods("fpsboost");
		Client.run("click 203 215");
		assertEquals("NovaFpsBoostScreen", Client.screenName());
	}

	@Test
	void cardToggleHeartAndScaleButtonsPersist() throws Exception {
		mods("zoom");
		// The current value is read first, because earlier tests may already have flipped zoom.
		boolean zoom = config("nova-features.json").get("zoom").getAsBoolean();
		// The first click toggles the zoom card and the second hits its heart; both changes must
		// land in their files.
		Client.run("click 117 215", "click 206 121");
		assertEquals(!zoom, config("nova-features.json").get("zoom").getAsBoolean());
		assertTrue(config("nova-ui-prefs.json").get("favorites").toString().contains("zoom"));
		Client.press("+");
		assertEquals(1.05f, config("nova-ui-prefs.json").get("menuScale").getAsFloat(), 1e-4);
		Client.press("\u2212");
		assertEquals(1f, config("nova-ui-prefs.json").get("menuScale").getAsFloat(), 1e-4);
	}

	@Test
	void keybindsRowTakesTheNextKeyDeleteUnbindsNamesComeFromTheLanguageFile() throws Exception {
		mods("");
		Client.press("Keybinds");
		// The mapping is fetched once, and its key is read again after each change.
		Object openMods = Game.call("com.tornemex.ui.NovaKeybindRegistry", "mapping", "open_mods");
		Client.run("click 600 92", "key K");
		assertEquals(75, Game.call(Game.call(openMods, "getKey"), "getValue"));
		Client.run("click 600 92", "key DELETE");
		assertEquals(-1, Game.call(Game.call(openMods, "getKey"), "getValue"));
		// Escape after the binding returns to the mods screen; it is not captured as a key.
		Client.run("click 600 92", "key RSHIFT", "key ESCAPE");
		assertEquals(344, Game.call(Game.call(openMods, "getKey"), "getValue"));
		assertEquals("NovaModsScreen", Client.screenName());
		for (Object entry : (List<?>) Game.call("com.tornemex.ui.NovaKeybindRegistry", "allEntries")) {
			String key = (String) Game.call(entry, "translationKey");
			// Component.translatable gives back the key itself when no translation exists, so
			// equality would mean a missing name.
			assertNotEquals(key, Game.call(Game.call("net.minecraft.network.chat.Component", "translatable", key), "getString"));
		}
	}

	@Test
	void keybindsUnboundRowsAreNotFlaggedAsConflicting() throws Exception {
		mods("");
		Client.press("Keybinds");
		Client.run("frame frames/keybinds.png");
		// Left part of the key slot of row 9 (waypoint_remove_last, unbound as the rows after it): not red.
		int rgb = ImageIO.read(dir.resolve("frames/keybinds.png").toFile()).getRGB(570, 346);
		// Red is bits 16–23 and blue bits 0–7. For example, 0x3050A0 passes, because red 0x30 ≤
		// blue 0xA0.
		assertTrue((rgb >> 16 & 0xFF) <= (rgb & 0xFF), Integer.toHexString(rgb));
		Client.run("key ESCAPE");
	}

	@Test
	void hudEditorDragsTheFourBoxesAndSavesPositionsAndScale() throws Exception {
		mods("");
		Client.press("Customize HUD");
		Client.press("Customize");
		// From a point inside each box (x, y) to where that point goes.
		int[][] drags = {{12, 13, 420, 120}, {755, 339, 600, 40}, {755, 368, 300, 300}, {12, 349, 200, 200}};
		for (int[] d : drags) {
			Client.run("move " + d[0] + " " + d[1], "drag " + d[2] + " " + d[3]);
		}
		// Bigger raises the HUD scale once, to the 1.1 checked in both files below.
		Client.press("Bigger");
		Client.press("Done");
		JsonObject layout = config("nova-hud-layout.json");
		String[] boxes = {"info", "cps", "keystrokes", "minimap"};
		for (int i = 0; i < 4; i++) {
			// Positions are saved as fractions of 854×480. For example, info dragged to (420, 120)
			// must save about 0.49 and 0.25, within 0.01.
			assertEquals(drags[i][2] / 854f, layout.get(boxes[i] + "X").getAsFloat(), 0.01, boxes[i]);
			assertEquals(drags[i][3] / 480f, layout.get(boxes[i] + "Y").getAsFloat(), 0.01, boxes[i]);
		}
		assertEquals(1.1f, layout.get("hudScale").getAsFloat(), 1e-4);
		assertEquals(1.1f, config("nova-ui-prefs.json").get("hudScale").getAsFloat(), 1e-4);
	}

	@Test
	void crosshairEditorPresetsCellsColoursScaleOutlineHitColourAreSavedAndPreviewed() throws Exception {
		mods("");
		Client.run("click 401 215");
		Client.press("Dot");
		assertEquals("DOT", config("nova-crosshair.json").get("preset").getAsString());
		// Cell (0, 0) of the grid, then the green swatch.
		Client.run("click 189 106", "click 295 72", "tick 10", "frame frames/crosshair.png");
		// Masking with 0xFFFFFF drops the alpha byte and compares only the colour.
		assertEquals(0x00B894, ImageIO.read(dir.resolve("frames/crosshair.png").toFile()).getRGB(189, 106) & 0xFFFFFF);
		Client.press("Scale 2");
		Client.press("Outline ON");
		Client.press("Hit Color OFF");
		JsonObject saved = config("nova-crosshair.json");
		assertEquals("CUSTOM", saved.get("preset").getAsString());
		// The first row string starts with "1", meaning the clicked cell (0, 0) is set.
		assertTrue(saved.get("pixels").getAsJsonArray().get(0).getAsString().startsWith("1"));
		assertEquals(0xFF00B894, saved.get("color").getAsInt());
		// Each toggle button's label shows the value before the press: "Scale 2" leads to 3,
		// "Outline ON" to false, and "Hit Color OFF" to true.
		assertEquals(3, saved.get("scale").getAsInt());
		assertFalse(saved.get("outline").getAsBoolean());
		assertTrue(saved.get("useHitColor").getAsBoolean());
		Client.press("Done");
		assertEquals("NovaModsScreen", Client.screenName());
	}

	@Test
	void crosshairPreviewIsNotCoveredByThePresetButtons() throws Exception {
		mods("");
		Client.run("click 401 215");
		Client.press("Dot");
		Client.run("tick 10", "frame frames/preview.png");
		// The middle of the preview box, right of the preset column.
		int rgb = ImageIO.read(dir.resolve("frames/preview.png").toFile()).getRGB(638, 177);
		// The preview's middle pixel must be exactly the resolved crosshair colour, proving no
		// preset button covers it.
		assertEquals((int) Game.call("com.tornemex.features.CrosshairConfig", "resolveColor") & 0xFFFFFF, rgb & 0xFFFFFF);
		Client.press("Done");
	}

	@Test
	void fpsBoostModesAndTheCustomCurveAddMoveRemovePointsAreSaved() throws Exception {
		mods("fpsboost");
		Client.run("click 203 215");
		Client.press("High");
		assertEquals("HIGH", config("nova-fps-boost.json").get("mode").getAsString());
		Client.press("Custom");
		// The chart spans 0..120 FPS over x 95..759 and 100..0 % over y 166..366.
		Client.run("click 427 266");
		// x 427 maps to (427 − 95) / 664 × 120 = 60 fps, and y 266 maps to (366 − 266) / 200 × 100
		// = 50 %.
		assertTrue(config("nova-fps-boost.json").get("curve").toString().contains("{\"fps\":60,\"boost\":50}"));
		Client.run("move 427 266", "drag 427 216");
		// Dragging that point to y 216 gives (366 − 216) / 200 = 75 %, while fps stays 60.
		assertTrue(config("nova-fps-boost.json").get("curve").toString().contains("{\"fps\":60,\"boost\":75}"));
		// Clicking the point with button 1 removes it.
		Client.run("click 427 216 1");
		assertFalse(config("nova-fps-boost.json").get("curve").toString().contains("\"fps\":60"));
		// Editing the curve leaves the mode at CUSTOM.
		assertEquals("CUSTOM", config("nova-fps-boost.json").get("mode").getAsString());
	}
}
