// Stand-in for Minecraft's ServerData (host type; not the real game): a server's name and address, and its pinged status.
package net.minecraft.client.multiplayer;

import net.minecraft.network.chat.Component;

public class ServerData {
	public String name;
	public String ip;
	/** The status pinger's answer: players online (or why not), and the round trip in ms. */
	public volatile Component status;
	public volatile long ping;
	private final Type type;

	public ServerData(String name, String ip, Type type) {
		this.name = name;
		this.ip = ip;
		this.type = type;
	}

	/**
	 * Copies only name and ip; the game's copyFrom also copies icon, resource pack choice and
	 * type.
	 */
	public void copyFrom(ServerData other) {
		this.name = other.name;
		this.ip = other.ip;
	}

	public enum Type {
		LAN,
		REALM,
		OTHER
	}
}
