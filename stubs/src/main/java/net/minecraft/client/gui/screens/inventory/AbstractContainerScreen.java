// Stand-in for Minecraft's container screen base (host type; not the real game).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public abstract class AbstractContainerScreen extends Screen {
	/**
	 * Minecraft's constructor also takes a menu and an inventory.
	 */
	protected AbstractContainerScreen(Component title) {
		super(title);
	}
}
