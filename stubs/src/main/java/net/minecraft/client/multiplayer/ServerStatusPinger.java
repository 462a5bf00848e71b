// Stand-in for Minecraft's server status pinger (host type; not the real game): no connections exist yet, so nothing is pinged.
package net.minecraft.client.multiplayer;

public class ServerStatusPinger {
	public ServerStatusPinger() {
	}

	public void tick() {
	}

	public void removeAll() {
	}
}
