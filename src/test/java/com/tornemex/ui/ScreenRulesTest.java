/*
 * Checks the rules behind the Nova screens by calling their classes directly: the mods list search
 * with its tab and favourites filters, UI prefs and feature toggles read back from their JSON
 * files, and the matcher for proxy refusals. Every case shares one temporary game folder, which
 * nova.gameDir points to before any case runs. prefs() writes a JSON file into that folder's
 * config and then reloads from it.
 */
package com.tornemex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tornemex.features.FeatureConfig;
import com.tornemex.features.NovaUiPrefs;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the screens rest on; no mixin is involved, so the classes are used directly. */
class ScreenRulesTest {
	/**
	 * Static, so one folder serves every case, and prefs or config written by one case are still
	 * there for the next.
	 */
	@TempDir
	static Path dir;

	@BeforeAll
	static void gameDir() throws Exception {
		System.setProperty("nova.gameDir", dir.toString());
		Files.createDirectories(dir.resolve("config"));
	}

	/** Starts from these UI prefs, as if the file had been written by hand. */
	private static void prefs(String json) throws Exception {
		Files.writeString(dir.resolve("config/nova-ui-prefs.json"), json);
		NovaUiPrefs.load();
	}

	private static AbstractWidget widget(NovaModsScreen screen, String label) {
		// Matches the widget's visible text exactly; orElseThrow fails the case when no widget
		// carries that label.
		return screen.children().stream().filter(w -> label.equals(w.getMessage().getString())).findFirst().orElseThrow();
	}

	private static long cards(NovaModsScreen screen) {
		return screen.children().stream().filter(w -> w.getClass().getSimpleName().equals("ModCard")).count();
	}

	@Test
	void modsSearchMatchesNameOrKeyIgnoringCaseWithinTheTabAndTheFavouritesFilter() throws Exception {
		NovaModsScreen screen = new NovaModsScreen(null);
		screen.init(Minecraft.getInstance(), 854, 480);
		EditBox search = (EditBox) widget(screen, "Search");
		// Empty and blank queries list all 33 mods, and "zoom (HOLD" still finds one, so the query
		// is matched as plain text rather than as a pattern, with case ignored.
		Map<String, Integer> found = Map.of("", 33, "   ", 33, "FPS", 2, "hud", 3, "zoom (HOLD", 1, "zzz", 0);
		found.forEach((query, count) -> {
			search.setValue(query);
			assertEquals((long) count, cards(screen), query);
		});
		search.setValue("");
		((Button) widget(screen, "HUD")).onPress();
		assertEquals(12, cards(screen));
		((EditBox) widget(screen, "Search")).setValue("fps");
		// In the HUD tab "fps" finds one card where the whole list gave two, so the search narrows
		// the tab rather than replacing it.
		assertEquals(1, cards(screen));
		((Button) widget(screen, "ALL")).onPress();
		((EditBox) widget(screen, "Search")).setValue("");
		// Favourites are written after the screen was built, so the filter reads the prefs when it
		// is pressed; zoom and cps give two cards.
		prefs("{\"favorites\": [\"zoom\", \"cps\"]}");
		((Button) widget(screen, "\u2661")).onPress();
		assertEquals(2, cards(screen));
	}

	@Test
	void togglesFavouritesAndScalesAreReadBackFromTheirFilesAndScalesStayInRange() throws Exception {
		// hudScale 9 is clamped to 2.5 on load.
		prefs("{\"menuScale\": 1.4, \"hudScale\": 9, \"favorites\": [\"cps\"]}");
		assertEquals(2.5f, NovaUiPrefs.hudScale);
		assertTrue(NovaUiPrefs.isFavorite("cps"));
		NovaUiPrefs.toggleFavorite("cps");
		NovaUiPrefs.bumpMenuScale(0.2f);
		FeatureConfig.load();
		boolean zoom = FeatureConfig.zoom;
		FeatureConfig.toggle("zoom");
		// Resetting the in-memory values means the asserts below pass only if toggle and
		// bumpMenuScale wrote to the files.
		FeatureConfig.zoom = zoom;
		NovaUiPrefs.menuScale = 1f;
		FeatureConfig.load();
		NovaUiPrefs.load();
		assertEquals(!zoom, FeatureConfig.zoom);
		assertFalse(NovaUiPrefs.isFavorite("cps"));
		// 1.4 + 0.2 would be 1.6 but reads back as 1.5, the top of the menu range; the -1 bump
		// below stops at 0.75.
		assertEquals(1.5f, NovaUiPrefs.menuScale);
		NovaUiPrefs.bumpMenuScale(-1f);
		assertEquals(0.75f, NovaUiPrefs.menuScale);
	}

	@Test
	void alreadyOnlineMatchesTheProxyRefusalsIgnoringCase() {
		for (String reason : new String[] {"You are ALREADY ONLINE", "already connected to proxy", "join-cache hit"}) {
			assertTrue(NovaAlreadyOnlineScreen.matches(Component.literal(reason)), reason);
		}
		assertFalse(NovaAlreadyOnlineScreen.matches(Component.literal("Server closed")));
		assertFalse(NovaAlreadyOnlineScreen.matches(Component.literal(" ")));
		assertFalse(NovaAlreadyOnlineScreen.matches(null));
	}
}
