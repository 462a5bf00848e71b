// Stand-in for the keyboard, mouse and screen of Minecraft's client (a device; not the real game): the input
// and frame commands of the client game's command loop.
package net.minecraft.client.main;

import java.util.Map;

final class InputCommands {
	private InputCommands() {
	}

	static void register(Map<String, Main.Command> commands) {
	}
}
