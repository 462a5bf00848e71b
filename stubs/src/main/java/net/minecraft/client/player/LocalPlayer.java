// Stand-in for Minecraft's LocalPlayer, the player this client controls (host type; not the real game).
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientPacketListener;

public class LocalPlayer extends AbstractClientPlayer {
	public final ClientPacketListener connection;
	public ClientInput input = new ClientInput();

	public LocalPlayer(GameProfile gameProfile, ClientPacketListener connection) {
		super(gameProfile);
		this.connection = connection;
	}
}
