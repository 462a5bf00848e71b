// Stand-in for Minecraft's ServerData (host type; not the real game): a server's name and address.
package net.minecraft.client.multiplayer;

public class ServerData {
	public String name;
	public String ip;
	private final Type type;

	public ServerData(String name, String ip, Type type) {
		this.name = name;
		this.ip = ip;
		this.type = type;
	}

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
