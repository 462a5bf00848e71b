// Stand-in for Minecraft's narration output (host type; not the real game): receives a widget's narration text.
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

public interface NarrationElementOutput {
	/**
	 * Minecraft's add also takes a narrated element type.
	 */
	void add(Component text);
}
