/*
 * Checks waypoint removal, remote cosmetic storage and the save/load cycle of the config files
 * against a temporary game directory. The directory is set through nova.gameDir before any test
 * runs, and all tests share it along with the static config state.
 */
package com.tornemex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.tornemex.cosmetics.CapeSyncManager;
import com.tornemex.cosmetics.CosmeticConfig;
import com.tornemex.cosmetics.RemoteCosmetics;
import com.tornemex.features.FeatureConfig;
import com.tornemex.features.WaypointManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules of the members the first commit called but did not have. */
class ClientPartsTest {
	@TempDir
	static Path dir;

	@BeforeAll
	static void gameDir() throws Exception {
		// Points the code under test at the temp directory; config/ is created up front for the
		// saved JSON files.
		System.setProperty("nova.gameDir", dir.toString());
		Files.createDirectories(dir.resolve("config"));
	}

	@Test
	void waypointRemovalTakesTheNearestOrTheLastAndSaves() throws Exception {
		// The test installs Minecraft's player itself, so that WaypointManager.addHere reads this
		// position.
		LocalPlayer player = new LocalPlayer(new GameProfile(UUID.randomUUID(), "Steve"), null);
		Minecraft.getInstance().player = player;
		// Adds Waypoint 1 at x 0, Waypoint 2 at x 100 and Waypoint 3 at x 40.
		for (int x : new int[] {0, 100, 40}) {
			player.setPos(x, 64, 0);
			WaypointManager.addHere();
		}
		player.setPos(90, 64, 0);
		// From x 90 the distances are 90, 10 and 50, so Waypoint 2 is removed.
		WaypointManager.removeNearest();
		assertEquals(List.of("Waypoint 1", "Waypoint 3"), WaypointManager.all().stream().map(WaypointManager.Waypoint::name).toList());
		// removeLast then drops the most recently added entry that remains, Waypoint 3.
		WaypointManager.removeLast();
		assertEquals(List.of("Waypoint 1"), WaypointManager.all().stream().map(WaypointManager.Waypoint::name).toList());
		// The file reflects both removals, which shows each removal saves.
		assertTrue(Files.readString(dir.resolve("config/nova-waypoints.json")).contains("Waypoint 1"));
		assertFalse(Files.readString(dir.resolve("config/nova-waypoints.json")).contains("Waypoint 3"));
	}

	@Test
	void setRemoteFullKeepsTheCapeItsTextureAndTheOtherSlots() throws Exception {
		UUID remote = UUID.randomUUID();
		// Slots follow the constructor order NovaCosmeticFeatureRenderer uses: cape, wings, hat,
		// gloves, boots, aura, weapon, trail.
		CapeSyncManager.setRemoteFull(remote, new RemoteCosmetics("gold", "angel", null, null, null, "halo", null, null),
				new byte[] {1, 2, 3});
		// A random viewer UUID still gets the synced cape.
		assertEquals("gold", CapeSyncManager.getCapeFor(remote, UUID.randomUUID()));
		assertEquals("angel", CapeSyncManager.getRemoteCosmetics(remote).wings);
		assertEquals("halo", CapeSyncManager.getRemoteCosmetics(remote).aura);
		// The texture bytes are written to the cape's file as given.
		assertEquals(3, Files.size(CosmeticConfig.capePath("gold")));
	}

	@Test
	void itemTooltipsAndHideCosmeticsRoundTripThroughTheirFiles() throws Exception {
		FeatureConfig.toggle("itemTooltips");
		assertTrue(FeatureConfig.isEnabled("itemTooltips"));
		// Resetting the field before load proves the value came from the file that toggle wrote.
		FeatureConfig.itemTooltips = false;
		FeatureConfig.load();
		assertTrue(FeatureConfig.itemTooltips);

		CosmeticConfig.hideCosmetics = true;
		CosmeticConfig.save();
		CosmeticConfig.hideCosmetics = false;
		// load() skips the file it wrote itself; a new mtime stands for the next start.
		Files.setLastModifiedTime(dir.resolve("config/nova-cosmetics.json"), FileTime.fromMillis(1000));
		CosmeticConfig.load();
		assertTrue(CosmeticConfig.hideCosmetics);
	}
}
