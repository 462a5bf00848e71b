// Stand-in for Minecraft's SharedConstants (host type; not the real game).
package net.minecraft;

public final class SharedConstants {
	private static final String VERSION_STRING = "1.21.11";

	private static final GameVersion CURRENT = new GameVersion(VERSION_STRING);

	private SharedConstants() {
	}

	public static GameVersion getCurrentVersion() {
		return CURRENT;
	}

	public record GameVersion(String name) {
	}
}
