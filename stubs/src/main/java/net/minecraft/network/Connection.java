// Stand-in for Minecraft's network Connection (host type; not the real game).
package net.minecraft.network;

import net.minecraft.network.chat.Component;

/** Records why it was closed; no socket behind it yet. */
public class Connection {
	private volatile Component disconnectedReason;

	public void disconnect(Component reason) {
		this.disconnectedReason = reason;
	}

	/** Host lookup: the reason given to {@link #disconnect}, or null while open. */
	public Component getDisconnectedReason() {
		return disconnectedReason;
	}
}
