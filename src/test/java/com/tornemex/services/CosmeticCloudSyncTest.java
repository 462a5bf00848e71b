/*
 * Checks that cosmetic settings travel through the cosmetics API between two players. One in-game
 * client joins a built world as player A and publishes its config file. It then rejoins as B with
 * A present, and must fetch, apply and save A's cape and wings. The local HTTP server from
 * CosmeticsApi.start holds what is published; awaitStored reads it back over HTTP while driving
 * client ticks. The tests share that server, the temp game dir and the one client, so they run in
 * a fixed order, and the last one stops the server.
 */
package com.tornemex.services;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import javax.imageio.ImageIO;

import com.mojang.authlib.GameProfile;
import com.sun.net.httpserver.HttpServer;
import com.tornemex.Game;
import com.tornemex.cosmetics.CosmeticCloudSync;
import com.tornemex.cosmetics.CosmeticConfig;
import com.tornemex.cosmetics.CapeSyncManager;
import com.tornemex.cosmetics.RemoteCosmetics;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.Connection;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import standin.cosmetics.CosmeticsApi;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CosmeticCloudSyncTest {
	private static final String A = "00000000-0000-0000-0000-00000000000a";
	private static final String B = "00000000-0000-0000-0000-00000000000b";
	/**
	 * The SLF4J simple logger writes to standard error, and start redirects that here, so the last
	 * test can search for the publish-failure line.
	 */
	private static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();
	@TempDir
	static Path dir;
	private static HttpServer api;

	@BeforeAll
	static void start() throws Exception {
		// Port 0 lets the system pick a free port. The real port is read back from getAddress for
		// the property, the polls and the expected log text.
		api = CosmeticsApi.start(0);
		System.setProperty("nova.cosmeticsApi", "http://127.0.0.1:" + api.getAddress().getPort());
		System.setProperty("org.slf4j.simpleLogger.log.nova-client", "debug");
		System.setErr(new PrintStream(LOG, true, StandardCharsets.UTF_8));
		// A blank 64×32 PNG named nova matches the "cape" value written next. The first test
		// compares these bytes with what B later downloads.
		ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_ARGB), "png",
				Files.createDirectories(dir.resolve("config/nova-capes")).resolve("nova.png").toFile());
		Files.writeString(dir.resolve("config/nova-cosmetics.json"), "{\"cape\": \"nova\", \"wings\": \"angel\"}");
		// Both properties and the files are in place before the client starts.
		Game.startClient(dir);
	}

	@Test
	@Order(1)
	void aPublishesOnJoinAndBFetchesAppliesAndSavesTheCape() throws Exception {
		Game.inGame(Client.class, "join", A, null);
		// No ticks are run between polls here: publishing on join must happen without them.
		awaitStored(A, "\"wings\":\"angel\"", 0);
		Path cape = dir.resolve("config/nova-capes/nova.png");
		byte[] png = Files.readAllBytes(cape);
		// With the file deleted, it can only reappear through B's download, which is what the byte
		// comparison below proves.
		Files.delete(cape);
		Game.inGame(Client.class, "join", B, A);
		assertEquals("nova angel", Game.inGame(Client.class, "remote", A));
		assertArrayEquals(png, Files.readAllBytes(cape));
		// A's wings are drawn on B: two line boxes of 24 vertices, gone when cosmetics are hidden.
		assertEquals(48, (int) Game.inGame(Client.class, "cosmeticLineVertices"));
	}

	@Test
	@Order(2)
	void aPublishesHandEditsOnTheTickCycleAndScreenChangesAtOnce() throws Exception {
		Game.inGame(Client.class, "join", A, null);
		Files.writeString(dir.resolve("config/nova-cosmetics.json"), "{\"cape\": \"nova\", \"hat\": \"halo\"}");
		// The hand edit to the file is only noticed on the client's tick cycle, so 160 ticks run
		// before each poll. The screen change below is polled with 0 ticks, because it must go out
		// at once.
		awaitStored(A, "\"hat\":\"halo\"", 160);
		Game.inGame(Client.class, "change", "crown");
		awaitStored(A, "\"hat\":\"crown\"", 0);
	}

	@Test
	@Order(3)
	void withTheApiDownTheClientGoesOnAndTheLogSaysWhy() throws Exception {
		api.stop(0);
		Game.inGame(Client.class, "change", "cap");
		// Ticks keep running after the server is gone; the test only passes if no exception
		// escapes them and the failure shows up in the log.
		Game.inGame(Client.class, "ticks", 200);
		String why = "Cosmetic publish failed http://127.0.0.1:" + api.getAddress().getPort() + ": java.net.ConnectException";
		// The log is polled for up to 500 × 20 ms, about 10 s, since the failed publish is logged
		// after the call returns.
		for (int i = 0; i < 500 && !LOG.toString(StandardCharsets.UTF_8).contains(why); i++) Thread.sleep(20);
		assertTrue(LOG.toString(StandardCharsets.UTF_8).contains(why), LOG.toString(StandardCharsets.UTF_8));
	}

	/** Polls the stand-in for the uuid's entry until it holds the part, running client ticks between polls. */
	private static void awaitStored(String uuid, String part, int ticks) throws Exception {
		String body = "";
		// The sleep sits in the update clause, so it runs only after a failed check and never
		// before the first poll; 500 polls bound the wait.
		for (int i = 0; i < 500 && !body.contains(part); i++, Thread.sleep(20)) {
			Game.inGame(Client.class, "ticks", ticks);
			body = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:"
					+ api.getAddress().getPort() + "/api/cosmetics?uuids=" + uuid)).build(), HttpResponse.BodyHandlers.ofString()).body();
		}
		// On timeout the last response body is the failure message.
		assertTrue(body.contains(part), body);
	}

	/** Runs in the game. */
	static final class Client {
		static void join(String self, String other) {
			Minecraft mc = Minecraft.getInstance();
			// Any current world is left first, so each join starts with a fresh level and a fresh
			// join-time publish.
			if (mc.level != null) mc.disconnect();
			ClientLevel level = ClientLevel.generated(7);
			ClientPacketListener connection = new ClientPacketListener(new Connection());
			// The player name is "P" plus the uuid's last character, for example "Pa" for A.
			LocalPlayer player = new LocalPlayer(new GameProfile(UUID.fromString(self), "P" + self.charAt(35)), connection);
			level.addEntity(player);
			// The second player entity exists only when another uuid is given, so B's world
			// contains A for the remote fetch.
			if (other != null) level.addEntity(new AbstractClientPlayer(new GameProfile(UUID.fromString(other), "Other")));
			mc.enterWorld(level, player, connection);
		}

		static void ticks(int n) {
			for (int i = 0; i < n; i++) Minecraft.getInstance().runTick();
		}

		static String remote(String uuid) throws InterruptedException {
			Game.until(() -> CapeSyncManager.getRemoteCosmetics(UUID.fromString(uuid)) != null);
			RemoteCosmetics cos = CapeSyncManager.getRemoteCosmetics(UUID.fromString(uuid));
			// Game.until can give up, so the entry is read again and a still-missing one is
			// reported as "none" rather than a null dereference.
			return cos == null ? "none" : cos.cape + " " + cos.wings;
		}

		/** The line vertices of a frame that only the cosmetics make (shown less hidden). */
		static int cosmeticLineVertices() {
			// Two frames are drawn, one with cosmetics shown and one hidden. Their difference in
			// line vertices is what only the cosmetics add; the flag is reset to false so later
			// frames draw cosmetics again.
			int shown = lineVertices();
			CosmeticConfig.hideCosmetics = true;
			int hidden = lineVertices();
			CosmeticConfig.hideCosmetics = false;
			return shown - hidden;
		}

		private static int lineVertices() {
			Minecraft mc = Minecraft.getInstance();
			mc.renderFrame(new GuiGraphicsExtractor(854, 480), 0, 0, 1f);
			// The "lines" entry of the last frame's vertex counts is used; a missing or
			// non-Integer entry counts as 0.
			return ((java.util.Map<?, ?>) mc.gameRenderer.lastFrame().get("vertices")).get("lines") instanceof Integer n ? n : 0;
		}

		/** What the cosmetics screen does on a change. */
		static void change(String hat) {
			// The same steps as the screen, in its order: set the field, write the file, then tell
			// the sync.
			CosmeticConfig.hat = hat;
			CosmeticConfig.save();
			CosmeticCloudSync.onCosmeticsChanged();
		}
	}
}
