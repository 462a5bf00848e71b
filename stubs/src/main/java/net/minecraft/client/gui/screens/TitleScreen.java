// Stand-in for Minecraft's title screen (host type; not the real game): plain buttons to the main menus.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.network.chat.Component;

/**
 * Only four buttons and the title as plain text, unlike Minecraft's title screen, which draws a
 * logo image and adds further buttons such as Realms.
 */
public class TitleScreen extends Screen {
	public TitleScreen() {
		super(Component.literal("Minecraft"));
	}

	@Override
	protected void init() {
		int x = width / 2 - 100;
		int y = height / 4 + 48;
		addRenderableWidget(new Button(x, y, 200, 20, Component.literal("Singleplayer"),
				b -> minecraft.setScreen(new SelectWorldScreen(this)), Button.DEFAULT_NARRATION));
		addRenderableWidget(new Button(x, y + 24, 200, 20, Component.literal("Multiplayer"),
				b -> minecraft.setScreen(new JoinMultiplayerScreen(this)), Button.DEFAULT_NARRATION));
		addRenderableWidget(new Button(x, y + 60, 98, 20, Component.literal("Options..."),
				b -> minecraft.setScreen(new OptionsScreen(this, minecraft.options, false)), Button.DEFAULT_NARRATION));
		addRenderableWidget(new Button(x + 102, y + 60, 98, 20, Component.literal("Quit Game"),
				b -> minecraft.stop(), Button.DEFAULT_NARRATION));
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
		super.extractRenderState(graphics, mouseX, mouseY, delta);
		graphics.text(font, title, (width - font.width(title)) / 2, height / 4, 0xFFFFFFFF, true);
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
