// Stand-in for Minecraft's DeltaTracker, the time within a tick a frame is drawn at (host type; not the real game).
package net.minecraft.client;

public interface DeltaTracker {
	/** A frame drawn exactly on a tick. */
	DeltaTracker ONE = () -> 1.0f;

	/** How far (0 to 1) the frame is from the last tick to the next. */
	float getGameTimeDeltaPartialTick();
}
