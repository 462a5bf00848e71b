// Stand-in for Minecraft's yes/no dialog (host type; not the real game): each button answers the callback.
package net.minecraft.client.gui.screens;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

/**
 * The message is drawn as one centred line, unlike Minecraft's ConfirmScreen, which wraps it over
 * several lines to fit the screen width.
 */
public class ConfirmScreen extends Screen {
	private final Consumer<Boolean> callback;
	private final Component message;
	private final Component yesButton;
	private final Component noButton;

	public ConfirmScreen(Consumer<Boolean> callback, Component title, Component message, Component yesButton, Component noButton) {
		super(title);
		this.callback = callback;
		this.message = message;
		this.yesButton = yesButton;
		this.noButton = noButton;
	}

	@Override
	protected void init() {
		int y = height / 6 + 96;
		addRenderableWidget(new Button(width / 2 - 155, y, 150, 20, yesButton, b -> callback.accept(true), Button.DEFAULT_NARRATION));
		addRenderableWidget(new Button(width / 2 + 5, y, 150, 20, noButton, b -> callback.accept(false), Button.DEFAULT_NARRATION));
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		if (event.key() == 256) {
			callback.accept(false);
			return true;
		}
		return super.keyPressed(event);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
		super.extractRenderState(graphics, mouseX, mouseY, delta);
		graphics.text(font, title, (width - font.width(title)) / 2, 70, 0xFFFFFFFF, true);
		graphics.text(font, message, (width - font.width(message)) / 2, 90, 0xFFFFFFFF, true);
	}
}
