// Stand-in for Minecraft's render state of a frame of the world (host type; not the real game).
package net.minecraft.client.renderer.state.level;

public class LevelRenderState {
	public CameraRenderState cameraRenderState = new CameraRenderState();
}
