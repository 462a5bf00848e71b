// Stand-in for Minecraft's ClientInput, the movement keys held this tick (host type; not the real game).
package net.minecraft.client.player;

import net.minecraft.world.entity.player.Input;

public class ClientInput {
	public Input keyPresses = new Input(false, false, false, false, false, false, false);
}
