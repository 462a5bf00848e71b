// Stand-in for Minecraft's options screen (host type; not the real game): a plain page with Done.
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class OptionsScreen extends Screen {
	private final Screen lastScreen;

	public OptionsScreen(Screen lastScreen, Options options, boolean inGame) {
		// The options and inGame arguments are ignored here, unlike Minecraft's OptionsScreen,
		// which builds its settings buttons from them.
		super(Component.literal("Options"));
		this.lastScreen = lastScreen;
	}

	@Override
	protected void init() {
		addRenderableWidget(new Button(width / 2 - 100, height - 27, 200, 20, Component.literal("Done"),
				b -> onClose(), Button.DEFAULT_NARRATION));
	}

	@Override
	public void onClose() {
		minecraft.setScreen(lastScreen);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
		super.extractRenderState(graphics, mouseX, mouseY, delta);
		graphics.text(font, title, (width - font.width(title)) / 2, 15, 0xFFFFFFFF, true);
	}
}
