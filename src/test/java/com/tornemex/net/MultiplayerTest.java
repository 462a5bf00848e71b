/*
 * Runs real multiplayer flows against a server process started once per class, with this JVM
 * acting as client Bob. Each test hands the name of a static method below and its arguments to
 * Game.inGame; those methods drive screens by finding widgets by label and turning their centres
 * into click commands for Main.runCommand, and tickUntil advances client ticks until a condition
 * holds. The server's output collects in serverLog, which Net.await polls to see joins and leaves.
 * The cape test also starts client Alice as a process with a cape already set up.
 */
package com.tornemex.net;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tornemex.Game;
import com.tornemex.cosmetics.CapeNetworking.CapeSyncPayload;
import com.tornemex.cosmetics.CapeSyncManager;
import com.tornemex.mixin.JoinMultiplayerAccessor;
import com.tornemex.ui.NovaMultiplayerScreen;
import com.tornemex.ui.NovaPauseScreen;
import com.tornemex.ui.NovaTitleScreen;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.gui.screens.multiplayer.ServerSelectionList;
import net.minecraft.client.main.Main;
import net.minecraft.client.multiplayer.ServerList;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The multiplayer jobs: the server stand-in runs as its own process, this JVM is client "Bob" (its test steps run
 * through the stand-in loader, see {@link Game#inGame}), and the cape test starts client "Alice" as a process.
 */
class MultiplayerTest {
	@TempDir
	static Path dir;
	private static final StringBuffer serverLog = new StringBuffer();
	private static Process server;
	private static String address;

	@BeforeAll
	static void start() throws Throwable {
		// Port 0 makes the server pick a free port, read back from its Listening on line once the
		// running line has appeared in the log.
		server = Net.start("server", dir.resolve("server"), serverLog, "", "-Dnova.port=0");
		Matcher port = Pattern.compile("Listening on 127.0.0.1:(\\d+)").matcher(Net.await(serverLog, "stand-in running"));
		assertTrue(port.find());
		address = "play.nova:" + port.group(1);
		// Prepares this JVM as client Bob with the game directory bob.
		Net.client(dir.resolve("bob"), "Bob");
	}

	@AfterAll
	static void stop() {
		server.destroy();
	}

	@Test
	void serverListAddEditDeleteIsSaved() throws Throwable {
		Game.inGame(getClass(), "serverList", address);
	}

	@Test
	void joiningPlayNovaShowsPingAndNoServerGivesAnError() throws Throwable {
		int closed;
		// Binding port 0 and closing the socket right away yields a port with, most likely, no
		// server behind it.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		Game.inGame(getClass(), "join", address, "play.nova:" + closed);
	}

	@Test
	void disconnectFromThePauseMenu() throws Throwable {
		Game.inGame(getClass(), "directConnectThenDisconnect", address);
		// The server log confirms the pause-menu disconnect reached the server.
		Net.await(serverLog, "Bob left the game: Disconnected");
	}

	@Test
	void capeOfAnEarlierPlayerReachesALaterOne() throws Throwable {
		Path alice = dir.resolve("alice");
		Files.createDirectories(alice.resolve("config/nova-capes"));
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// An empty 64 × 32 ARGB image becomes Alice's cape gold, and her cosmetics config selects
		// it.
		ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_ARGB), "png", png);
		Files.write(alice.resolve("config/nova-capes/gold.png"), png.toByteArray());
		Files.writeString(alice.resolve("config/nova-cosmetics.json"), "{\"cape\": \"gold\"}");
		// Alice's script connects and then waits and ticks 600 times, keeping her in the game for
		// the length of the test.
		Process client = Net.start("client", alice, new StringBuffer(), "connect " + address + "\n" + "wait 100\ntick\n".repeat(600), "-Dnova.user=Alice");
		try {
			// Bob connects only after Alice has joined, so the cape has to reach a player who came
			// later.
			Net.await(serverLog, "Alice joined the game");
			Game.inGame(getClass(), "receiveCape", address, png.toByteArray());
		} finally {
			client.destroy();
		}
		// Destroying Alice's process must also make the server log her leaving.
		Net.await(serverLog, "Alice left the game");
	}

	// ---- In the game (called through Game.inGame) ----

	static void awaitTitle() throws InterruptedException {
		// Polls every 10 ms for at most 1500 tries, about 15 s, and returns quietly if the title
		// screen never appears.
		for (int i = 0; i < 1500 && !(mc().screen instanceof NovaTitleScreen); i++) Thread.sleep(10);
	}

	static void serverList(String address) throws Exception {
		Path file = FabricLoader.getInstance().getGameDir().resolve("servers.txt");
		// Deleting servers.txt first makes the saved file hold only the server added below.
		Files.deleteIfExists(file);
		addServer("Nova", address);
		assertEquals("Nova\t" + address + "\n", Files.readString(file));
		select();
		press("Edit");
		Main.runCommand("type Test");
		press("Done");
		// The typed text is added to the existing name, so Nova becomes NovaTest.
		assertEquals("NovaTest\t" + address + "\n", Files.readString(file));
		openMultiplayer();
		// The multiplayer screen is opened again so the list is read back through the accessor
		// rather than from the one just edited.
		ServerList servers = ((JoinMultiplayerAccessor) mc().screen).nova$getServers();
		assertEquals("NovaTest", servers.get(0).name);
		select();
		press("Delete");
		// The first child of the confirm screen is the button that carries out the delete, as the
		// empty file shows.
		click(assertInstanceOf(ConfirmScreen.class, mc().screen).children().get(0));
		assertEquals("", Files.readString(file));
		assertEquals(0, ((JoinMultiplayerAccessor) mc().screen).nova$getServers().size());
	}

	static void join(String address, String noServer) throws Exception {
		openMultiplayer();
		directConnect(noServer);
		// A closed port shows Couldn't connect in the overlay and leaves the multiplayer screen
		// open.
		tickUntil(() -> mc().gui.overlayMessage() != null && mc().gui.overlayMessage().getString().startsWith("Couldn't connect"));
		assertInstanceOf(NovaMultiplayerScreen.class, mc().screen);
		Files.deleteIfExists(FabricLoader.getInstance().getGameDir().resolve("servers.txt"));
		addServer("Nova", address);
		select();
		// The cape payload cannot be sent before joining and can be sent once the world has
		// loaded.
		assertFalse(ClientPlayNetworking.canSend(CapeSyncPayload.TYPE));
		press("Join Server");
		// The second press straight after the first gets the Wait 5s overlay message instead.
		press("Join Server");
		assertTrue(mc().gui.overlayMessage().getString().startsWith("Wait 5s"));
		tickUntil(() -> mc().level != null);
		assertTrue(ClientPlayNetworking.canSend(CapeSyncPayload.TYPE));
		tickUntil(() -> mc().getConnection().getPlayerInfo(mc().player.getUUID()).getLatency() > 0);
		// Once the reported latency is above 0, the HUD's ping line shows that exact value.
		assertTrue(frameText().contains("Ping: " + mc().getConnection().getPlayerInfo(mc().player.getUUID()).getLatency() + "ms"));
		disconnect();
	}

	static void directConnectThenDisconnect(String address) throws Exception {
		openMultiplayer();
		directConnect(address);
		tickUntil(() -> mc().level != null);
		disconnect();
		assertInstanceOf(NovaTitleScreen.class, mc().screen);
		assertNull(mc().getConnection());
	}

	static void receiveCape(String address, byte[] png) throws Exception {
		Path capes = FabricLoader.getInstance().getConfigDir().resolve("nova-capes");
		Main.runCommand("connect " + address);
		// Waits until the cape file from Alice is written and both players are in the world.
		tickUntil(() -> Files.exists(capes.resolve("gold.png")) && mc().level != null && mc().level.players().size() == 2);
		assertArrayEquals(png, Files.readAllBytes(capes.resolve("gold.png")));
		AbstractClientPlayer alice = mc().level.players().stream().filter(p -> p != mc().player).findFirst().orElseThrow();
		assertEquals("gold", CapeSyncManager.getCapeFor(alice.getUUID(), mc().player.getUUID()));
		// Rendering a frame is what registers the cape texture checked next.
		frameText();
		assertNotNull(mc().getTextureManager().getTexture(Identifier.fromNamespaceAndPath("nova-client", "cape/gold")));

		// The ../x id is sent before after, so by the time after.png exists the first payload has
		// been handled, and no x.png may have appeared outside the capes directory.
		ClientPlayNetworking.send(new CapeSyncPayload(mc().player.getUUID(), "../x", png));
		ClientPlayNetworking.send(new CapeSyncPayload(mc().player.getUUID(), "after", png));
		tickUntil(() -> Files.exists(capes.resolve("after.png")));
		assertFalse(Files.exists(capes.resolve("../x.png")));
		disconnect();
	}

	private static Minecraft mc() {
		return Minecraft.getInstance();
	}

	/** Runs client ticks in real time until the condition holds, 10 s at most. */
	private static void tickUntil(BooleanSupplier done) throws InterruptedException {
		// 1000 tries, 10 ms apart, give the 10 s limit; the final assertion fails the test if the
		// condition never held.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			mc().runTick();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	private static void openMultiplayer() {
		// Setting a plain JoinMultiplayerScreen ends with NovaMultiplayerScreen on screen, as join
		// checks.
		mc().setScreen(new JoinMultiplayerScreen(new TitleScreen()));
	}

	private static void addServer(String name, String address) throws Exception {
		openMultiplayer();
		press("Add Server");
		Main.runCommand("type " + name);
		// Input moves to the screen's second child before the address is typed, so the name and
		// the address go into separate fields.
		click(mc().screen.children().get(1));
		Main.runCommand("type " + address);
		press("Done");
	}

	private static void directConnect(String address) throws Exception {
		press("Direct Connection");
		Main.runCommand("type " + address);
		// ENTER submits the address typed into the direct connection screen.
		Main.runCommand("key ENTER");
	}

	/** Leaves through the pause menu. */
	private static void disconnect() throws Exception {
		// Setting a plain PauseScreen ends with NovaPauseScreen on screen, which is where the
		// Disconnect button is pressed.
		mc().setScreen(new PauseScreen(true));
		assertInstanceOf(NovaPauseScreen.class, mc().screen);
		press("Disconnect");
		tickUntil(() -> mc().level == null);
	}

	private static void select() throws Exception {
		AbstractWidget list = mc().screen.children().stream().filter(w -> w instanceof ServerSelectionList).findFirst().orElseThrow();
		// Clicks at the list's horizontal middle, 10 pixels below its top, which selects the first
		// entry.
		Main.runCommand("click " + (list.getX() + list.getWidth() / 2) + " " + (list.getY() + 10));
	}

	private static void press(String label) throws Exception {
		// Presses the first child whose message equals the label; a missing label throws.
		click(mc().screen.children().stream().filter(w -> label.equals(w.getMessage().getString())).findFirst().orElseThrow());
	}

	private static void click(AbstractWidget widget) throws Exception {
		// Clicks at the widget's centre, with integer division rounding down.
		Main.runCommand("click " + (widget.getX() + widget.getWidth() / 2) + " " + (widget.getY() + widget.getHeight() / 2));
	}

	/** Draws a frame; the text drawn, a line each. */
	private static String frameText() {
		StringBuilder text = new StringBuilder();
		// The anonymous subclass overrides text to collect every string drawn, one per line.
		mc().renderFrame(new GuiGraphicsExtractor(mc().getWindow().getGuiScaledWidth(), mc().getWindow().getGuiScaledHeight()) {
			@Override
			public void text(Font font, String s, int x, int y, int argb, boolean shadow) {
				text.append(s).append('\n');
			}
		}, 0, 0, 1f);
		return text.toString();
	}
}
