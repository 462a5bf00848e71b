// Stand-in for the network side of Minecraft's client program (host program; not the real game): the command of
// the client game's command loop that joins a server.
package net.minecraft.client.main;

import java.util.Map;

import net.minecraft.client.multiplayer.ClientHandshakePacketListenerImpl;
import net.minecraft.client.multiplayer.ServerData;

final class NetCommands {
	private NetCommands() {
	}

	/** {@code connect ADDRESS} joins a server as the launcher's quick-play option does. */
	static void register(Map<String, Main.Command> commands) {
		commands.put("connect", (mc, w) -> ClientHandshakePacketListenerImpl.connect(mc, new ServerData("Minecraft Server", w[1], ServerData.Type.OTHER)));
	}
}
