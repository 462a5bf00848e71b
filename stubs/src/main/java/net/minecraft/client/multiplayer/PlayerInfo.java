// Stand-in for Minecraft's PlayerInfo, a player-list entry (host type; not the real game).
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

public class PlayerInfo {
	private final GameProfile profile;
	private int latency;

	public PlayerInfo(GameProfile profile) {
		this.profile = profile;
	}

	public GameProfile getProfile() {
		return profile;
	}

	/** Round-trip time to the server in milliseconds. */
	public int getLatency() {
		return latency;
	}

	public void setLatency(int latency) {
		this.latency = latency;
	}
}
