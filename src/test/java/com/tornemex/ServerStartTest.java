/*
 * Starts the server side once through NovaLauncher with "stop" on standard input and checks the
 * captured standard-error log for the cape-sync startup line. It then boots the server loader
 * through Game to confirm that the cape_sync payload is registered in both directions. It also
 * checks that exactly one JOIN listener and one DISCONNECT listener were added.
 */
package com.tornemex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.impl.launch.NovaLauncher;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServerStartTest {
	@Test
	void serverModeStartsCapeSyncThroughTheLoader(@TempDir Path dir) throws Exception {
		System.setProperty("nova.gameDir", dir.toString());
		// The server's command loop reads stop, so launch returns.
		System.setIn(new ByteArrayInputStream("stop\n".getBytes(StandardCharsets.UTF_8)));
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
		try {
			NovaLauncher.launch("server", new String[0]);
		} finally {
			System.setErr(err);
		}
		// log::toString builds the failure message only if the assertion fails.
		assertTrue(log.toString(StandardCharsets.UTF_8).contains("Nova cape sync server active"), log::toString);

		Game.boot("server");
		Object id = Game.call("net.minecraft.resources.Identifier", "fromNamespaceAndPath", "nova-client", "cape_sync");
		assertEquals(true, Game.call(Game.call("net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry", "serverboundPlay"), "has", id));
		assertEquals(true, Game.call(Game.call("net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry", "clientboundPlay"), "has", id));
		String events = "net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents";
		// Exactly one listener each, so a duplicate registration fails the test.
		assertEquals(1, ((List<?>) Game.call(Game.get(events, "JOIN"), "listeners")).size());
		assertEquals(1, ((List<?>) Game.call(Game.get(events, "DISCONNECT"), "listeners")).size());
	}
}
