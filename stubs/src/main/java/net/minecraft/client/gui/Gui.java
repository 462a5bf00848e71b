// Stand-in for Minecraft's in-game Gui (host type; not the real game): keeps the overlay message.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Gui {
	private Component overlayMessage;

	public Gui() {
	}

	public void setOverlayMessage(Component message, boolean animateColor) {
		// Ignores animateColor and never expires, unlike the game.
		this.overlayMessage = message;
	}

	/** Host side: the last overlay message set, or null. */
	public Component overlayMessage() {
		return overlayMessage;
	}
}
