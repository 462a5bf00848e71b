// Stand-in for Minecraft's direct connection dialog (host type; not the real game): fills the ServerData's address, then answers the callback.
package net.minecraft.client.gui.screens;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.network.chat.Component;

public class DirectJoinServerScreen extends Screen {
	private static final Component IP_LABEL = Component.literal("Server Address");

	private final Screen lastScreen;
	private final Consumer<Boolean> callback;
	private final ServerData serverData;
	private EditBox ipEdit;
	private Button selectButton;

	public DirectJoinServerScreen(Screen lastScreen, Consumer<Boolean> callback, ServerData serverData) {
		super(Component.literal("Direct Connection"));
		this.lastScreen = lastScreen;
		this.callback = callback;
		this.serverData = serverData;
	}

	@Override
	protected void init() {
		ipEdit = new EditBox(font, width / 2 - 100, 116, 200, 20, IP_LABEL);
		ipEdit.setMaxLength(128);
		ipEdit.setValue(serverData.ip);
		addRenderableWidget(ipEdit);
		selectButton = addRenderableWidget(new Button(width / 2 - 100, height / 4 + 108, 200, 20, Component.literal("Join Server"),
				b -> onSelect(), Button.DEFAULT_NARRATION));
		addRenderableWidget(new Button(width / 2 - 100, height / 4 + 132, 200, 20, Component.literal("Cancel"),
				b -> callback.accept(false), Button.DEFAULT_NARRATION));
		ipEdit.setResponder(s -> updateSelectButton());
		setInitialFocus(ipEdit);
		updateSelectButton();
	}

	/**
	 * Minecraft enables the button only for an address its address parser accepts, while this stub
	 * accepts any text that is not blank.
	 */
	private void updateSelectButton() {
		selectButton.active = !ipEdit.getValue().isBlank();
	}

	private void onSelect() {
		serverData.ip = ipEdit.getValue();
		callback.accept(true);
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		if ((event.key() == 257 || event.key() == 335) && selectButton.active) {
			onSelect();
			return true;
		}
		return super.keyPressed(event);
	}

	@Override
	public void onClose() {
		minecraft.setScreen(lastScreen);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
		super.extractRenderState(graphics, mouseX, mouseY, delta);
		graphics.text(font, title, (width - font.width(title)) / 2, 20, 0xFFFFFFFF, true);
		graphics.text(font, IP_LABEL, width / 2 - 100, 100, 0xFFA0A0A0, true);
	}
}
