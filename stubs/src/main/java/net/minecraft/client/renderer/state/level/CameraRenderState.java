// Stand-in for Minecraft's camera part of a frame's render state (host type; not the real game).
package net.minecraft.client.renderer.state.level;

import net.minecraft.world.phys.Vec3;

public class CameraRenderState {
	public Vec3 pos = Vec3.ZERO;
}
