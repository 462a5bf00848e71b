/*
 * Drives the client end to end as a player would. Client opens screens by class name, presses
 * buttons by label and runs text commands such as click, key, tick and frame, while Game reads,
 * writes and calls members by name. One client is started for the whole class over a shared
 * temporary game folder, so each case undoes whatever would spoil the next: it restores the
 * running flag after Quit, disconnects after joining a world and clears background files through
 * freshBackgrounds. Most cases start from title(), which opens the vanilla title screen and checks
 * that the Nova one shows instead.
 */
package com.tornemex.ui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import com.tornemex.Game;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The title screen and the screens it leads to, driven from the client start as a user does. */
class TitleScreensTest {
	@TempDir
	static Path dir;

	@BeforeAll
	static void start() throws Exception {
		Client.start(dir);
	}

	private static void title() throws Exception {
		Client.open("net.minecraft.client.gui.screens.TitleScreen");
		assertEquals("NovaTitleScreen", Client.screenName());
	}

	@Test
	void titleButtonsAndToolbarOpenTheirScreensAndQuitStops() throws Exception {
		// The toolbar's mods icon has no label.
		String[][] routes = {{"SINGLEPLAYER", "NovaSelectWorldScreen"}, {"MULTIPLAYER", "NovaMultiplayerScreen"},
				{"COSMETICS", "NovaCosmeticsHintScreen"}, {"NOVA MODS", "NovaModsScreen"}, {"", "NovaModsScreen"},
				{"BG", "NovaTitleBgScreen"}, {"OPT", "OptionsScreen"}};
		// The title is reopened before every press, so each route starts from the same screen.
		for (String[] route : routes) {
			title();
			Client.press(route[0]);
			assertEquals(route[1], Client.screenName(), route[0]);
		}
		title();
		Client.press("QUIT GAME");
		// Quit shows up as a cleared running flag; setting it back keeps the shared client usable
		// for later cases.
		assertFalse((boolean) Game.call(Client.mc(), "isRunning"));
		Game.set(Client.mc(), "running", true);
	}

	@Test
	void titleBackgroundListsTheDroppedPngAndDefaultUseDeleteWork() throws Exception {
		Path bgDir = dir.resolve("config/nova-client");
		Path custom = bgDir.resolve("title_bg.png");
		Path index = bgDir.resolve("title_bgs/index.json");
		BufferedImage red = new BufferedImage(64, 36, BufferedImage.TYPE_INT_ARGB);
		Graphics g = red.getGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, 64, 36);
		Files.createDirectories(bgDir);
		// Where the BG screen's Import tells a Linux user to drop the image.
		ImageIO.write(red, "png", custom.toFile());
		title();
		Client.press("BG");
		// Opening the BG screen is enough to add the dropped file to the library index under the
		// name Imported background.
		assertTrue(Files.readString(index).contains("Imported background"));
		// The active entry is preselected at the first opening, so Use keeps it.
		Client.press("Use");
		assertTrue(Files.exists(custom));
		Client.press("BG");
		Client.press("Default");
		assertFalse(Files.exists(custom));
		Client.press("Imported background");
		Client.press("Use");
		assertEquals("NovaTitleScreen", Client.screenName());
		assertTrue(Files.exists(custom));
		// Renders one frame into frames/bg.png under the game folder so the drawn background can
		// be checked.
		Client.run("frame frames/bg.png");
		BufferedImage frame = ImageIO.read(dir.resolve("frames/bg.png").toFile());
		int rgb = frame.getRGB(427, 400);
		// Red must exceed blue by more than 100 at the sampled point; for the fully red image,
		// 0xFFFF0000 gives 255 against 0.
		assertTrue((rgb >> 16 & 0xFF) > (rgb & 0xFF) + 100, Integer.toHexString(rgb));
		Client.press("Default");
		assertFalse(Files.exists(custom));

		Client.press("BG");
		Client.press("Imported background");
		Client.press("Delete");
		assertFalse(Files.exists(custom));
		// Delete removes both the active file and the entry in index.json.
		assertFalse(Files.readString(index).contains("Imported background"));
	}

	/** Removes the backgrounds' files left by the other cases, and writes a blank PNG of that width to import. */
	private static Path freshBackgrounds(int width) throws Exception {
		for (String file : new String[] {"title_bg.png", "title_bgs/index.json", "title_bgs/legacy.png"}) {
			Files.deleteIfExists(dir.resolve("config/nova-client").resolve(file));
		}
		Path png = dir.resolve("bg.png");
		// The width tells the images apart, since a PNG written 32 wide and one written 64 wide
		// differ in their bytes.
		ImageIO.write(new BufferedImage(width, 36, BufferedImage.TYPE_INT_ARGB), "png", png.toFile());
		return png;
	}

	@Test
	void usingALibraryBackgroundOrDefaultMakesItTheActiveOne() throws Exception {
		String bg = "com.tornemex.ui.NovaTitleBackground";
		Path png = freshBackgrounds(64);
		// Called statically by class name; the returned library id is kept to compare with the
		// active id after Use.
		Object first = Game.call(bg, "importAndApply", png, "First");
		Game.call(bg, "importAndApply", png, "Second");
		title();
		Client.press("BG");
		Client.press("First");
		Client.press("Use");
		assertEquals(first, Game.call(bg, "getActiveLibraryId"));
		Client.press("Default");
		// Default leaves no library entry active, so the active id reads as null.
		assertEquals(null, Game.call(bg, "getActiveLibraryId"));
		freshBackgrounds(64);
	}

	@Test
	void importingKeepsTheBackgroundDroppedBeforeTheLibraryAsAnEntry() throws Exception {
		Path custom = dir.resolve("config/nova-client/title_bg.png");
		Files.createDirectories(custom.getParent());
		Files.copy(freshBackgrounds(32), custom);
		byte[] dropped = Files.readAllBytes(custom);
		ImageIO.write(new BufferedImage(64, 36, BufferedImage.TYPE_INT_ARGB), "png", dir.resolve("bg.png").toFile());
		Game.call("com.tornemex.ui.NovaTitleBackground", "importAndApply", dir.resolve("bg.png"), "New");
		// The 32-wide file that was already in place must survive byte for byte as
		// title_bgs/legacy.png once the 64-wide one is imported.
		assertArrayEquals(dropped, Files.readAllBytes(custom.resolveSibling("title_bgs/legacy.png")));
		freshBackgrounds(64);
	}

	/** Creates a new world from the title's SINGLEPLAYER and joins it; the first tick runs what joining queued. */
	private static void createWorld() throws Exception {
		title();
		Client.press("SINGLEPLAYER");
		Client.run("click 427 258", "tick");
		assertTrue(Game.get(Client.mc(), "level") != null);
	}

	@Test
	void vanillaWorldListBecomesNovaSingleplayerWhoseCreateNewWorldJoinsANewWorld() throws Exception {
		title();
		// The title screen is passed as the parent, and the click below returns to it.
		Client.open("net.minecraft.client.gui.screens.worldselection.SelectWorldScreen", Client.screen());
		assertEquals("NovaSelectWorldScreen", Client.screenName());
		Client.run("click 501 433");
		assertEquals("NovaTitleScreen", Client.screenName());
		createWorld();
		Game.call(Client.mc(), "disconnect");
	}

	@Test
	void escapeInAWorldOpensNovaPauseWhoseButtonsDoWhatTheySay() throws Exception {
		createWorld();
		// A null screen name means the button closes the menu and play resumes with no screen
		// open.
		String[][] routes = {{"Nova Mods", "NovaModsScreen"}, {"Packs & Shaders", "NovaModrinthBrowseScreen"},
				{"Customize HUD", "NovaHudEditScreen"}, {"Options", "OptionsScreen"}, {"Back to Game", null}};
		for (String[] route : routes) {
			// Closing any open screen first makes Escape open the pause menu instead of closing a
			// screen.
			Game.call(Client.mc(), "setScreen", (Object) null);
			Client.run("key ESCAPE");
			assertEquals("NovaPauseScreen", Client.screenName());
			Client.press(route[0]);
			assertEquals(route[1], Client.screenName(), route[0]);
		}
		// Quit from the pause menu is checked like the title's: the running flag clears and is set
		// back before the world is left.
		Client.run("key ESCAPE");
		Client.press("Quit Game");
		assertFalse((boolean) Game.call(Client.mc(), "isRunning"));
		Game.set(Client.mc(), "running", true);
		Game.call(Client.mc(), "disconnect");
	}

	@Test
	void cosmeticsHintBackAndEscapeReturnToTheTitle() throws Exception {
		for (String back : new String[] {"press BACK", "key ESCAPE"}) {
			title();
			Client.press("COSMETICS");
			assertEquals("NovaCosmeticsHintScreen", Client.screenName());
			if (back.startsWith("press")) Client.press("BACK");
			else Client.run(back);
			assertEquals("NovaTitleScreen", Client.screenName(), back);
		}
	}

	@Test
	void welcomeShowsOnFirstJoinOnlyItsButtonsAndEscapeWork() throws Exception {
		Path flag = dir.resolve("config/nova-client-welcome-shown");
		Files.deleteIfExists(flag);
		createWorld();
		assertEquals("NovaWelcomeScreen", Client.screenName());
		Client.press("View Features");
		assertEquals("NovaModsScreen", Client.screenName());
		// Viewing features leaves the flag unwritten, and X brings the welcome screen back.
		assertFalse(Files.exists(flag));
		Client.press("X");
		assertEquals("NovaWelcomeScreen", Client.screenName());
		Client.press("Let's Go!");
		// Let's Go! writes the flag and leaves the player in the world with no screen.
		assertTrue(Files.exists(flag));
		assertEquals(null, Client.screenName());
		Game.call(Client.mc(), "disconnect");
		createWorld();
		assertEquals(null, Client.screenName());
		Game.call(Client.mc(), "disconnect");

		Files.delete(flag);
		Client.open("com.tornemex.ui.NovaWelcomeScreen");
		// Escape also marks the welcome as shown, even with no world loaded.
		Client.run("key ESCAPE");
		assertTrue(Files.exists(flag));
	}

	@Test
	void cosmeticsScreenSetDirectlyEquipsAndSaves() throws Exception {
		title();
		Client.open("com.tornemex.ui.NovaCosmeticsScreen", Client.screen());
		Client.run("click 427 110");
		// The click's choice is saved at once, so the file must then hold the string "nova".
		assertTrue(Files.readString(dir.resolve("config/nova-cosmetics.json")).contains("\"nova\""));
		Client.press("Done");
		assertEquals("NovaTitleScreen", Client.screenName());
	}

	@Test
	void datapacksInstalledTabSetDirectlyTogglesAndDeletesAPack() throws Exception {
		Path packs = Files.createDirectories(dir.resolve("saves/Alpha/datapacks"));
		Files.writeString(packs.resolve("pack.zip"), "");
		// Opened with no parent, yet the Back press below still lands on the title screen.
		Client.open("com.tornemex.ui.NovaDatapacksScreen", (Object) null);
		Client.run("click 300 160");
		// Toggling a pack renames it with a .disabled suffix, and a second click renames it back.
		assertTrue(Files.exists(packs.resolve("pack.zip.disabled")));
		Client.run("click 300 160");
		assertTrue(Files.exists(packs.resolve("pack.zip")));
		Client.run("click 687 162");
		assertFalse(Files.exists(packs.resolve("pack.zip")));
		Client.press("Back");
		assertEquals("NovaTitleScreen", Client.screenName());
	}

	@Test
	void alreadyOnlineSetDirectlyCountsDownThenTryAgainLiftsTheLockout() throws Exception {
		Object reason = Game.call("net.minecraft.network.chat.Component", "literal", "You are already online\nproxy-1");
		Client.open("com.tornemex.ui.NovaAlreadyOnlineScreen", null, reason);
		Client.run("tick");
		// The button shows the countdown; pressing it while waiting stays on this screen and sets
		// a lockout more than 70 s ahead.
		Client.press("Wait 75s\u2026");
		assertEquals("NovaAlreadyOnlineScreen", Client.screenName());
		assertTrue((long) Game.get("com.tornemex.ui.JoinGuard", "lockoutUntilMs") > System.currentTimeMillis() + 70_000);
		// Backdating the opening by 75 s lets the next tick end the countdown, so the button then
		// reads Try again.
		Game.set(Client.screen(), "openedAtMs", System.currentTimeMillis() - 75_000);
		Client.run("tick");
		Client.press("Try again");
		// Try again resets the lockout to 0 and opens the multiplayer screen.
		assertEquals(0L, Game.get("com.tornemex.ui.JoinGuard", "lockoutUntilMs"));
		assertEquals("NovaMultiplayerScreen", Client.screenName());
	}
}
