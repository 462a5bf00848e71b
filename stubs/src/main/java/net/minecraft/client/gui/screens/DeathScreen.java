// Stand-in for Minecraft's DeathScreen, shown when the local player dies (host type; not the real game).
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class DeathScreen extends Screen {
	private final Component causeOfDeath;

	/**
	 * The hardcore flag is ignored here, while Minecraft uses it to show a different title and
	 * buttons.
	 */
	public DeathScreen(Component causeOfDeath, boolean hardcore) {
		super(Component.literal("You Died!"));
		this.causeOfDeath = causeOfDeath;
	}

	@Override
	protected void init() {
		addRenderableWidget(new Button(width / 2 - 100, height / 4 + 72, 200, 20, Component.literal("Respawn"), b -> {
			minecraft.player.respawn();
			minecraft.setScreen(null);
		}, Button.DEFAULT_NARRATION));
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
		super.extractRenderState(graphics, mouseX, mouseY, delta);
		graphics.text(font, title, (width - font.width(title)) / 2, height / 4, 0xFFFFFFFF, true);
		graphics.text(font, causeOfDeath, (width - font.width(causeOfDeath)) / 2, height / 4 + 20, 0xFFFFFFFF, true);
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}

	@Override
	public boolean shouldCloseOnEsc() {
		return false;
	}
}
