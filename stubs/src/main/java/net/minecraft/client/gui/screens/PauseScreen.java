// Stand-in for Minecraft's pause screen (host type; not the real game): back to the game or to the options.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.network.chat.Component;

public class PauseScreen extends Screen {
	private final boolean showPauseMenu;

	public PauseScreen(boolean showPauseMenu) {
		super(Component.literal(showPauseMenu ? "Game Menu" : "Game Paused"));
		this.showPauseMenu = showPauseMenu;
	}

	/**
	 * Minecraft's pause menu has many more buttons, such as saving and quitting, and only two are
	 * built here.
	 */
	@Override
	protected void init() {
		if (!showPauseMenu) return;
		int x = width / 2 - 102;
		int y = height / 4 + 8;
		addRenderableWidget(new Button(x, y, 204, 20, Component.literal("Back to Game"),
				b -> minecraft.setScreen(null), Button.DEFAULT_NARRATION));
		addRenderableWidget(new Button(x, y + 24, 204, 20, Component.literal("Options..."),
				b -> minecraft.setScreen(new OptionsScreen(this, minecraft.options, true)), Button.DEFAULT_NARRATION));
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
		super.extractRenderState(graphics, mouseX, mouseY, delta);
		graphics.text(font, title, (width - font.width(title)) / 2, showPauseMenu ? 40 : 10, 0xFFFFFFFF, true);
	}
}
