// Stand-in for Minecraft's world list (host type; not the real game): create a world or go back.
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class SelectWorldScreen extends Screen {
	private final Screen lastScreen;

	public SelectWorldScreen(Screen lastScreen) {
		super(Component.literal("Select World"));
		this.lastScreen = lastScreen;
	}

	@Override
	protected void init() {
		// Saved worlds are never listed here, unlike Minecraft's SelectWorldScreen, which lists
		// them and loads them.
		addRenderableWidget(new Button(width / 2 - 154, height - 28, 150, 20, Component.literal("Create New World"),
				b -> CreateWorldScreen.openFresh(minecraft, () -> minecraft.setScreen(this)), Button.DEFAULT_NARRATION));
		addRenderableWidget(new Button(width / 2 + 4, height - 28, 150, 20, Component.literal("Cancel"),
				b -> onClose(), Button.DEFAULT_NARRATION));
	}

	@Override
	public void onClose() {
		minecraft.setScreen(lastScreen);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
		super.extractRenderState(graphics, mouseX, mouseY, delta);
		graphics.text(font, title, (width - font.width(title)) / 2, 8, 0xFFFFFFFF, true);
	}
}
