// Stand-in for the events of Minecraft's world that a user cannot cause otherwise (host program; not the real
// game): the world commands of the client game's command loop.
package net.minecraft.client.main;

import java.util.Map;

final class WorldCommands {
	private WorldCommands() {
	}

	static void register(Map<String, Main.Command> commands) {
	}
}
