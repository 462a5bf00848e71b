// Stand-in for Minecraft's Screen (host type; not the real game): a widget list, input routing and drawing.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class Screen {
	private static final int KEY_ESCAPE = 256;

	protected final Component title;
	protected Minecraft minecraft;
	protected Font font;
	public int width;
	public int height;
	private final List<AbstractWidget> widgets = new ArrayList<>();
	private AbstractWidget focused;
	private boolean dragging;

	protected Screen(Component title) {
		this.title = title;
	}

	/** Host side: called by Minecraft.setScreen with the GUI size. */
	public void init(Minecraft minecraft, int width, int height) {
		this.minecraft = minecraft;
		this.font = minecraft.font;
		this.width = width;
		this.height = height;
		clearWidgets();
		init();
	}

	protected void init() {
	}

	protected void repositionElements() {
		clearWidgets();
		init();
	}

	protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
		widgets.add(widget);
		return widget;
	}

	protected void removeWidget(AbstractWidget widget) {
		widgets.remove(widget);
		if (focused == widget) setFocused(null);
	}

	protected void clearWidgets() {
		widgets.clear();
		setFocused(null);
	}

	/** Host side: the widgets in the order they were added. */
	public List<AbstractWidget> children() {
		return Collections.unmodifiableList(widgets);
	}

	protected void setInitialFocus(AbstractWidget widget) {
		setFocused(widget);
	}

	private void setFocused(AbstractWidget widget) {
		if (focused != null && focused != widget) focused.setFocused(false);
		focused = widget;
		if (widget != null) widget.setFocused(true);
	}

	public void tick() {
	}

	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
		extractBackground(graphics, mouseX, mouseY, delta);
		for (AbstractWidget widget : List.copyOf(widgets)) {
			widget.extractRenderState(graphics, mouseX, mouseY, delta);
		}
	}

	public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
		graphics.fillGradient(0, 0, width, height, 0xC0101010, 0xD0101010);
	}

	public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
		for (AbstractWidget widget : List.copyOf(widgets)) {
			if (widget.mouseClicked(event, doubled)) {
				setFocused(widget);
				if (event.button() == 0) dragging = true;
				return true;
			}
		}
		return false;
	}

	public boolean mouseReleased(MouseButtonEvent event) {
		if (event.button() == 0 && dragging) {
			dragging = false;
			if (focused != null) return focused.mouseReleased(event);
		}
		return false;
	}

	public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
		return focused != null && dragging && event.button() == 0 && focused.mouseDragged(event, dragX, dragY);
	}

	public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		for (AbstractWidget widget : List.copyOf(widgets)) {
			if (widget.isMouseOver(mouseX, mouseY)) return widget.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
		}
		return false;
	}

	/**
	 * Unlike Minecraft's Screen, nothing here moves focus with Tab or the arrow keys, and every
	 * other key goes straight to the focused widget.
	 */
	public boolean keyPressed(KeyEvent event) {
		if (event.key() == KEY_ESCAPE && shouldCloseOnEsc()) {
			onClose();
			return true;
		}
		return focused != null && focused.keyPressed(event);
	}

	/** Host side: a typed character goes to the focused widget. */
	public boolean charTyped(char c) {
		return focused != null && focused.charTyped(c);
	}

	public void onClose() {
		minecraft.setScreen(null);
	}

	public boolean isPauseScreen() {
		return true;
	}

	public boolean shouldCloseOnEsc() {
		return true;
	}
}
