// Stand-in for Minecraft's world creation (host type; not the real game): creating a world comes in a later issue.
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.client.Minecraft;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CreateWorldScreen {
	private static final Logger LOGGER = LoggerFactory.getLogger(CreateWorldScreen.class);

	private CreateWorldScreen() {
	}

	public static void openFresh(Minecraft minecraft, Runnable onClosed) {
		LOGGER.info("World creation is not available yet in the stand-in client; it comes in a later issue");
	}
}
