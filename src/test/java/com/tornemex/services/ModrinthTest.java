/*
 * Drives the packs, shaders and datapacks screens against a local Modrinth-style HTTP server that
 * serves a copied sample catalog. Ui runs inside the game. It opens screens, presses buttons by
 * label, and clicks the first list card at offsets computed from private screen fields read by
 * reflection. After each action, settle waits until the screen's loading flag is off and its
 * live-search countdown is negative, then returns the status text. The ordered tests share the
 * game dir, the catalog and the server: files installed early are seen later, test 3 enters a
 * world that test 4 installs into, and test 6 stops the server.
 */
package com.tornemex.services;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletionException;

import com.sun.net.httpserver.HttpServer;
import com.tornemex.Game;
import com.tornemex.ui.ModrinthClient;
import com.tornemex.ui.ModrinthClient.PackHit;
import com.tornemex.ui.NovaDatapacksScreen;
import com.tornemex.ui.PackIconCache;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.client.input.MouseButtonEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import standin.modrinth.ModrinthApi;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ModrinthTest {
	/**
	 * This path is relative to the working directory the tests run in.
	 */
	private static final Path SAMPLE = Path.of("../examples/catalog");
	@TempDir
	static Path dir;
	@TempDir
	static Path catalog;
	private static HttpServer api;

	@BeforeAll
	static void start() throws Exception {
		// The server is given the catalog folder while it is still empty. The copy below fills it,
		// and the fifth test adds more projects to it later.
		api = ModrinthApi.start(0, catalog);
		System.setProperty("nova.modrinthApi", "http://127.0.0.1:" + api.getAddress().getPort() + "/v2");
		try (var files = Files.walk(SAMPLE)) {
			// Files.walk yields a directory before its contents, so each folder exists before its
			// files are copied. The root maps onto catalog itself, which already exists, hence
			// REPLACE_EXISTING.
			for (Path p : files.toList()) Files.copy(p, catalog.resolve(SAMPLE.relativize(p).toString()), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		}
		// Two worlds give the datapacks screen something to choose between; the second test
		// switches from Alpha to Beta.
		Files.createDirectories(dir.resolve("saves/Alpha"));
		Files.createDirectories(dir.resolve("saves/Beta"));
		Game.startClient(dir);
	}

	@Test
	@Order(1)
	void packsAndShadersFromThePauseMenuListSearchShowIconsAndInstallWithDependencies() throws Exception {
		assertEquals("1 packs · scroll · click to install", ui("open", "pause", "Packs & Shaders"));
		// Frames are drawn until the glow-ores icon is loaded and registered as a texture.
		assertEquals("true", ui("icon", "glow-ores"));
		assertEquals("1 shaders · scroll · click to install", ui("press", "Shaders"));
		assertEquals("✓ Soft Shadows installed · Also installed: Shader Loader · enable in Video Settings → Shader Packs",
				ui("click", 20, 5));
		assertTrue(Files.isRegularFile(dir.resolve("shaderpacks/soft-shadows-2.0.zip")));
		assertTrue(Files.isRegularFile(dir.resolve("mods/shader-loader-0.9.jar")));
		assertEquals("1 packs · scroll · click to install", ui("press", "Resource Packs"));
		assertEquals("✓ Glow Ores installed · reload packs in Options if needed", ui("click", 20, 5));
		// The installed pack must be byte-for-byte the sample file the server served.
		assertArrayEquals(Files.readAllBytes(SAMPLE.resolve("glow-ores/glow-ores-1.2.zip")),
				Files.readAllBytes(dir.resolve("resourcepacks/glow-ores-1.2.zip")));
		assertEquals("1 packs · scroll · click to install", ui("type", "glow"));
		// When nothing matches, the status names the game version the search used.
		assertEquals("No packs found for 1.21.11", ui("type", "zz"));
	}

	@Test
	@Order(2)
	void datapacksPickAWorldInstallDisableEnableAndDelete() throws Exception {
		Path packs = dir.resolve("saves/Beta/datapacks");
		assertEquals("Empty — switch to Browse and install a datapack", ui("open", "datapacks", ""));
		// The world button shows the current world; pressing it moves to the next one, here from
		// Alpha to Beta.
		assertEquals("World: Beta · 0 pack(s)", ui("press", "World: Alpha"));
		assertEquals("1 datapacks · click to install into Beta", ui("press", "Browse Modrinth"));
		assertEquals("Installed. Open the world and press Reload (or rejoin) to apply.", ui("click", 20, 5));
		assertTrue(Files.isRegularFile(packs.resolve("more-trades-1.0.zip")));
		ui("press", "Installed");
		// On the Installed tab the same card click flips the pack: first it becomes a ".disabled"
		// file, then the next click renames it back.
		assertEquals("Disabled more-trades-1.0.zip · Reload if in-world", ui("click", 20, 5));
		assertTrue(Files.isRegularFile(packs.resolve("more-trades-1.0.zip.disabled")));
		ui("click", 20, 5);
		assertTrue(Files.isRegularFile(packs.resolve("more-trades-1.0.zip")));
		// A negative dx is measured from the card's right edge, x = cardX + cardW − 40, where the
		// delete control is.
		assertEquals("Deleted more-trades-1.0.zip", ui("click", -40, 15));
		// Files.list holds a directory handle, so it is closed by try-with-resources.
		try (var left = Files.list(packs)) {
			assertEquals(0, left.count());
		}
	}

	@Test
	@Order(3)
	void inASinglePlayerWorldTheScreenPicksThatWorldsFolder() throws Exception {
		// Creates and enters a new single-player world named "New World", whose datapacks folder
		// the next test installs into.
		ui("join");
		assertEquals("Empty — switch to Browse and install a datapack", ui("open", "datapacks", ""));
		assertEquals("World: Alpha · 0 pack(s)", ui("press", "World: New World"));
	}

	@Test
	@Order(4)
	void aPackInstalledIntoTheOpenWorldIsReloadedAndSelected() throws Exception {
		ui("open", "datapacks", "Browse Modrinth");
		assertEquals("✓ More Trades · enabled if you're in that world", ui("click", 20, 5));
		assertTrue(Files.isRegularFile(dir.resolve("saves/New World/datapacks/more-trades-1.0.zip")));
		// The tick lets the integrated server finish the reload started by the install. After it,
		// the newly selected pack id "file/more-trades-1.0.zip" shows up in the selected ids.
		assertEquals("[file/more-trades-1.0.zip] Datapacks reloaded", ui("serverTick"));
	}

	@Test
	@Order(5)
	void searchFillsMissingFieldsAndInstallRejectsBadFileNamesAndMissingVersions() throws Exception {
		// Each project writes project.json and versions.json into the catalog. "bare" and "abs"
		// carry file names that leave the target folder, and "old" targets only another game
		// version.
		project("bare", "{\"title\": \"Bare\", \"project_type\": \"resourcepack\"}", "1.21.11", "../evil.zip");
		project("abs", "{\"title\": \"Abs\", \"project_type\": \"resourcepack\"}", "1.21.11", "/tmp/evil.zip");
		project("old", "{\"title\": \"Old\", \"project_type\": \"shader\"}", "1.20.1", "old.zip");
		// Fields missing from project.json come back as empty strings, zeros and an empty list
		// rather than nulls.
		assertEquals(List.of(new PackHit("bare", "", "Bare", "", "", "", 0, 0, "", List.of())),
				ModrinthClient.searchResourcePacks("bare").join());
		// A project with no version for this game version is left out of search results entirely.
		assertEquals(List.of(), ModrinthClient.searchShaders("old").join());
		assertEquals("Invalid file name: ../evil.zip", installFailure("bare", "resourcepacks"));
		assertEquals("Invalid file name: /tmp/evil.zip", installFailure("abs", "resourcepacks"));
		assertEquals("No version for Minecraft 1.21.11", installFailure("old", "shaderpacks"));
		// Neither rejected name may have created a file at the place it points to.
		assertFalse(Files.exists(dir.resolve("evil.zip")) || Files.exists(Path.of("/tmp/evil.zip")));
	}

	@Test
	@Order(6)
	void withTheApiDownTheBrowseScreenSaysTheSearchFailed() throws Exception {
		api.stop(0);
		assertTrue(ui("open", "pause", "Packs & Shaders").startsWith("Search failed: "));
	}

	private static String installFailure(String id, String folder) {
		// join wraps a failed install in CompletionException, so the cause holds the client's own
		// message.
		return assertThrows(CompletionException.class, () -> ModrinthClient.installProject(id, id, folder).join())
				.getCause().getMessage();
	}

	private static void project(String id, String project, String gameVersion, String fileName) throws Exception {
		Files.writeString(Files.createDirectories(catalog.resolve(id)).resolve("project.json"), project);
		// Written as one version entry with one game version and one file name, the smallest shape
		// install reads.
		Files.writeString(catalog.resolve(id).resolve("versions.json"), "[{\"game_versions\": [\"" + gameVersion
				+ "\"], \"files\": [{\"filename\": \"" + fileName + "\"}]}]");
	}

	private static String ui(String action, Object... args) throws Exception {
		// String.valueOf turns boolean and null results into text, so every Ui action compares as
		// a string.
		return String.valueOf(Game.inGame(Ui.class, action, args));
	}

	/** Runs in the game: the pointer and keyboard on the open screen, then its status once it has settled. */
	static final class Ui {
		static String open(String screen, String button) throws Exception {
			Minecraft mc = Minecraft.getInstance();
			mc.setScreen(screen.equals("pause") ? new PauseScreen(true) : new NovaDatapacksScreen(null));
			// With an empty label the screen only settles; otherwise that button is pressed first.
			return button.isEmpty() ? settle() : press(button);
		}

		/** SINGLEPLAYER, Create New World, then a tick (the welcome screen opens). */
		static String join() {
			CreateWorldScreen.openFresh(Minecraft.getInstance(), () -> {});
			Minecraft.getInstance().runTick();
			return "";
		}

		/** One client tick (the integrated server's tasks run first): the selected pack ids and the status. */
		static String serverTick() {
			Minecraft.getInstance().runTick();
			// runTick runs the integrated server's pending tasks before the client's, so the
			// reload has finished when the ids are read.
			return Minecraft.getInstance().getSingleplayerServer().getPackRepository().getSelectedIds() + " " + get("status");
		}

		static String press(String label) throws Exception {
			Screen screen = Minecraft.getInstance().screen;
			for (AbstractWidget w : screen.children()) {
				if (w.getMessage().getString().equals(label)) {
					// The click lands 2 px inside the widget's top-left corner with button 0.
					screen.mouseClicked(new MouseButtonEvent(w.getX() + 2, w.getY() + 2, 0), false);
					return settle();
				}
			}
			return "no button " + label;
		}

		/** Clicks the first list entry, dx from its left (from its right if negative), dy from its top. */
		static String click(Integer dx, Integer dy) throws Exception {
			Screen screen = Minecraft.getInstance().screen;
			// For example, dx = 20 clicks at cardX + 20, and dx = −40 clicks at cardX + cardW −
			// 40.
			int x = (int) get("cardX") + (dx < 0 ? (int) get("cardW") : 0) + dx;
			screen.mouseClicked(new MouseButtonEvent(x, (int) get("listTop") + dy, 0), false);
			return settle();
		}

		/** Clicks into the search box and types. */
		static String type(String text) throws Exception {
			Screen screen = Minecraft.getInstance().screen;
			for (AbstractWidget w : screen.children()) {
				// Every EditBox on the screen is clicked, so the search box has focus before the
				// characters are sent.
				if (w instanceof EditBox) screen.mouseClicked(new MouseButtonEvent(w.getX() + 2, w.getY() + 2, 0), false);
			}
			for (char c : text.toCharArray()) screen.charTyped(c);
			return settle();
		}

		/** Draws frames until the project's icon is a registered texture. */
		static boolean icon(String projectId) throws Exception {
			Minecraft mc = Minecraft.getInstance();
			// Icons load while the list is drawn, so frames are rendered until the cache has an
			// entry. Then the texture manager must also hold that texture.
			return Game.until(() -> {
				mc.renderFrame(new GuiGraphicsExtractor(mc.getWindow().getGuiScaledWidth(), mc.getWindow().getGuiScaledHeight()), 0, 0, 0);
				return PackIconCache.get(projectId, "") != null;
			}) && mc.getTextureManager().getTexture(PackIconCache.get(projectId, "")) != null;
		}

		private static String settle() throws Exception {
			// The cast fields must exist on the current screen's class; otherwise get throws
			// IllegalStateException.
			Game.until(() -> !(boolean) get("loading") && (int) get("liveSearchTicks") < 0);
			return (String) get("status");
		}

		private static Object get(String name) {
			try {
				// getDeclaredField sees only fields declared on the screen's own class, not
				// inherited ones.
				Field f = Minecraft.getInstance().screen.getClass().getDeclaredField(name);
				f.setAccessible(true);
				return f.get(Minecraft.getInstance().screen);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
