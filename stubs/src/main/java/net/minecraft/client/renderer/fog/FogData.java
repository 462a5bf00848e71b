// Stand-in for Minecraft's FogData, a frame's fog distances in blocks (host type; not the real game).
package net.minecraft.client.renderer.fog;

public class FogData {
	public float environmentalStart;
	public float environmentalEnd;
	public float renderDistanceStart;
	public float renderDistanceEnd;
}
