// Stand-in for Minecraft's Button (host type; not the real game): a widget that runs its OnPress when clicked.
package net.minecraft.client.gui.components;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class Button extends AbstractWidget {
	public static final CreateNarration DEFAULT_NARRATION = Supplier::get;

	protected final OnPress onPress;
	protected final CreateNarration createNarration;

	public Button(int x, int y, int width, int height, Component message, OnPress onPress, CreateNarration createNarration) {
		super(x, y, width, height, message);
		this.onPress = onPress;
		this.createNarration = createNarration;
	}

	public void onPress() {
		onPress.onPress(this);
	}

	@Override
	public void onClick(MouseButtonEvent event, boolean doubleClick) {
		onPress();
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		int key = event.key();
		// No click sound plays here, unlike Minecraft's button.
		if (!active || !visible || (key != 257 && key != 32 && key != 335)) return false;
		onPress();
		return true;
	}

	@Override
	protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
		extractContents(graphics, mouseX, mouseY, delta);
	}

	/** Plain look: a framed box with the message centred. */
	protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
		int x = getX();
		int y = getY();
		boolean lit = active && (isHovered() || isFocused());
		graphics.fill(x, y, x + width, y + height, lit ? 0xFFFFFFFF : 0xFF000000);
		graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, active ? 0xFF6F6F6F : 0xFF2F2F2F);
		Font font = Minecraft.getInstance().font;
		Component message = getMessage();
		graphics.text(font, message, x + (width - font.width(message)) / 2, y + (height - 8) / 2,
				active ? 0xFFFFFFFF : 0xFFA0A0A0, true);
	}

	@Override
	protected void updateWidgetNarration(NarrationElementOutput output) {
		output.add(createNarration.createNarrationMessage(this::getMessage));
	}

	public interface OnPress {
		void onPress(Button button);
	}

	public interface CreateNarration {
		Component createNarrationMessage(Supplier<Component> defaultNarration);
	}
}
