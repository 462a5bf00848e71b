/*
 * Boots the client once in this JVM through NovaLauncher with scripted standard input, keeping
 * standard error as the log. It then checks the default files on disk, key bindings, payload
 * registration, mixin application and host remapping through Game's reflective helpers. Game.boot
 * must run after the launch so that Game.type and Game.call resolve classes through the loader
 * where the mixins are in place. One test starts a second client in a separate process to see a
 * hand-edited config read at start.
 */
package com.tornemex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.fabricmc.loader.impl.launch.NovaLauncher;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClientStartTest {
	/**
	 * Each of these must exist after the first start.
	 */
	private static final List<String> CONFIG_FILES = List.of("nova-cosmetics.json", "nova-features.json",
			"nova-fps-boost.json", "nova-ui-prefs.json", "nova-hud-layout.json", "nova-crosshair.json");

	@TempDir
	static Path dir;
	private static String log;

	@BeforeAll
	static void startClient() throws Exception {
		System.setProperty("nova.gameDir", dir.toString());
		// The command loop runs two ticks and then quits, so launch returns.
		System.setIn(new ByteArrayInputStream("tick 2\nquit\n".getBytes(StandardCharsets.UTF_8)));
		PrintStream err = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Standard error is swapped only for the launch and restored in finally, even if launch
		// throws.
		System.setErr(new PrintStream(out, true, StandardCharsets.UTF_8));
		try {
			NovaLauncher.launch("client", new String[0]);
		} finally {
			System.setErr(err);
		}
		log = out.toString(StandardCharsets.UTF_8);
		Game.boot("client");
	}

	@Test
	void firstStartWritesDefaultsRegistersKeysAndPayload() throws Exception {
		for (String file : CONFIG_FILES) {
			assertTrue(Files.isRegularFile(dir.resolve("config").resolve(file)), file);
		}
		// A fresh directory means every slot is unset.
		assertTrue(log.contains("Nova cosmetics ready — cape=null wings=null hat=null trail=null"), log);

		Map<String, Integer> keys = new HashMap<>();
		// Names and key codes are collected by reflection because the mapping types live in the
		// game's loader.
		for (Object km : (List<?>) Game.call("net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper", "registered")) {
			keys.put((String) Game.call(km, "getName"), (Integer) Game.call(Game.call(km, "getKey"), "getValue"));
		}
		// Exact counts and codes are asserted, so adding or rebinding a mapping means updating
		// these values.
		assertEquals(40, keys.size());
		assertEquals(344, keys.get("key.nova-client.open_mods"));
		assertEquals(67, keys.get("key.nova-client.zoom"));
		assertEquals(-1, keys.get("key.nova-client.toggle.itemTooltips"));

		Object id = Game.call("net.minecraft.resources.Identifier", "fromNamespaceAndPath", "nova-client", "cape_sync");
		assertEquals(true, Game.call(Game.call("net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry", "clientboundPlay"), "has", id));
	}

	@Test
	void everyMixinOfTheConfigIsApplied() throws Exception {
		// An accessor mixin makes its target implement the interface, so assignability proves it
		// was applied.
		assertTrue(Game.type("com.tornemex.features.ItemPhysicsAccess")
				.isAssignableFrom(Game.type("net.minecraft.client.renderer.entity.state.ItemEntityRenderState")));
		assertTrue(Game.type("com.tornemex.mixin.JoinMultiplayerAccessor")
				.isAssignableFrom(Game.type("net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen")));
		for (String target : List.of("net.minecraft.client.player.AbstractClientPlayer",
				"net.minecraft.client.renderer.fog.FogRenderer", "net.minecraft.client.renderer.GameRenderer",
				"net.minecraft.client.Minecraft", "net.minecraft.client.multiplayer.resolver.ServerAddress",
				"net.minecraft.client.multiplayer.ClientPacketListener", "net.minecraft.client.renderer.entity.ItemEntityRenderer")) {
			// Handler methods are merged into the target with nova$ in their names, so any such
			// declared method shows the mixin took effect.
			assertTrue(java.util.Arrays.stream(Game.type(target).getDeclaredMethods())
					.anyMatch(m -> m.getName().contains("nova$")), target);
		}
	}

	@Test
	void secondStartReadsBackAValueEditedByHand() throws Exception {
		Path cosmetics = dir.resolve("config/nova-cosmetics.json");
		// Inserts "cape": "gold" right after the first brace, as a hand edit would.
		Files.writeString(cosmetics, Files.readString(cosmetics).replaceFirst("\\{", "{\"cape\": \"gold\","));
		// A fresh JVM on the same class path is needed because the client in this JVM has already
		// read the config.
		Process client = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-Dnova.gameDir=" + dir, "-cp", System.getProperty("java.class.path"), NovaLauncher.class.getName(), "client")
				.redirectErrorStream(true).start();
		// Closing the child's input ends its command loop's input, and the output is read to the
		// end before waiting so a full pipe cannot stall the child.
		client.getOutputStream().close();
		String out = new String(client.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// waitFor returns true only if the process exited within 60 s.
		assertTrue(client.waitFor(60, TimeUnit.SECONDS));
		assertTrue(out.contains("Nova cosmetics ready — cape=gold"), out);
	}

	@Test
	void serverAddressMixinRemapsNovaHostsThroughTheLoader() throws Exception {
		String type = "net.minecraft.client.multiplayer.resolver.ServerAddress";
		Object remapped = Game.call(type, "parseString", "play.nova:25570");
		assertEquals("127.0.0.1", Game.call(remapped, "getHost"));
		assertEquals(25570, Game.call(remapped, "getPort"));
		assertEquals("example.org", Game.call(Game.call(type, "parseString", "example.org:25570"), "getHost"));
	}
}
