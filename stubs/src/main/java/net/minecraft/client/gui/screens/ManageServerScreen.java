// Stand-in for Minecraft's add/edit server dialog (host type; not the real game): fills the ServerData, then answers the callback.
package net.minecraft.client.gui.screens;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.network.chat.Component;

public class ManageServerScreen extends Screen {
	private static final Component NAME_LABEL = Component.literal("Server Name");
	private static final Component IP_LABEL = Component.literal("Server Address");

	private final Screen lastScreen;
	private final Consumer<Boolean> callback;
	private final ServerData serverData;
	private EditBox nameEdit;
	private EditBox ipEdit;
	private Button addButton;

	public ManageServerScreen(Screen lastScreen, Component title, Consumer<Boolean> callback, ServerData serverData) {
		super(title);
		this.lastScreen = lastScreen;
		this.callback = callback;
		this.serverData = serverData;
	}

	@Override
	protected void init() {
		nameEdit = new EditBox(font, width / 2 - 100, 66, 200, 20, NAME_LABEL);
		nameEdit.setValue(serverData.name);
		ipEdit = new EditBox(font, width / 2 - 100, 106, 200, 20, IP_LABEL);
		ipEdit.setMaxLength(128);
		ipEdit.setValue(serverData.ip);
		addRenderableWidget(nameEdit);
		addRenderableWidget(ipEdit);
		addButton = addRenderableWidget(new Button(width / 2 - 100, height / 4 + 114, 200, 20, Component.literal("Done"),
				b -> onAdd(), Button.DEFAULT_NARRATION));
		addRenderableWidget(new Button(width / 2 - 100, height / 4 + 138, 200, 20, Component.literal("Cancel"),
				b -> callback.accept(false), Button.DEFAULT_NARRATION));
		nameEdit.setResponder(s -> updateAddButton());
		ipEdit.setResponder(s -> updateAddButton());
		setInitialFocus(nameEdit);
		updateAddButton();
	}

	/**
	 * Minecraft checks the address with its address parser rather than only for blank text, and
	 * its screen also offers a server resource pack setting that is missing here.
	 */
	private void updateAddButton() {
		addButton.active = !nameEdit.getValue().isEmpty() && !ipEdit.getValue().isBlank();
	}

	private void onAdd() {
		serverData.name = nameEdit.getValue();
		serverData.ip = ipEdit.getValue();
		callback.accept(true);
	}

	@Override
	public void onClose() {
		minecraft.setScreen(lastScreen);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
		super.extractRenderState(graphics, mouseX, mouseY, delta);
		graphics.text(font, title, (width - font.width(title)) / 2, 17, 0xFFFFFFFF, true);
		graphics.text(font, NAME_LABEL, width / 2 - 100, 53, 0xFFA0A0A0, true);
		graphics.text(font, IP_LABEL, width / 2 - 100, 94, 0xFFA0A0A0, true);
	}
}
