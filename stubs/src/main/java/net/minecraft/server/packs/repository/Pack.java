// Stand-in for Minecraft's Pack, a data pack the repository found (host type; not the real game).
package net.minecraft.server.packs.repository;

import java.nio.file.Path;

public class Pack {
	private final String id;
	private final Path path;

	public Pack(String id, Path path) {
		this.id = id;
		this.path = path;
	}

	public String getId() {
		return id;
	}

	public Path getPath() {
		return path;
	}
}
