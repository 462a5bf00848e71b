package com.tornemex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClientStartTest {
	@TempDir
	static Path dir;

	@BeforeAll
	static void boot() throws Exception {
		System.setProperty("nova.gameDir", dir.toString());
		Game.boot("client");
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
