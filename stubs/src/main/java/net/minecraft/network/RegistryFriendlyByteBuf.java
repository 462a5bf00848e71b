// Stand-in for Minecraft's RegistryFriendlyByteBuf (host type; not the real game).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
	/**
	 * Holds no registry access, unlike the game's buffer.
	 */
	public RegistryFriendlyByteBuf(ByteBuf source) {
		super(source);
	}
}
