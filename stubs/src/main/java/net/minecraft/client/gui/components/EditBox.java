// Stand-in for Minecraft's EditBox (host type; not the real game): a one-line text field typed into at its end.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

/**
 * Unlike Minecraft's EditBox, this one keeps no cursor or selection and takes no text filter, and
 * Backspace is the only key it handles, so typing always appends at the end.
 */
public class EditBox extends AbstractWidget {
	private static final int KEY_BACKSPACE = 259;

	private final Font font;
	private String value = "";
	private int maxLength = 32;
	private Component hint;
	private Consumer<String> responder;
	private boolean bordered = true;
	private int textColor = 0xFFE0E0E0;

	public EditBox(Font font, int x, int y, int width, int height, Component message) {
		super(x, y, width, height, message);
		this.font = font;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String text) {
		value = text.length() > maxLength ? text.substring(0, maxLength) : text;
		changed();
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
		if (value.length() > maxLength) {
			value = value.substring(0, maxLength);
			changed();
		}
	}

	public void setHint(Component hint) {
		this.hint = hint;
	}

	public void setResponder(Consumer<String> responder) {
		this.responder = responder;
	}

	public void setBordered(boolean bordered) {
		this.bordered = bordered;
	}

	public void setTextColor(int color) {
		this.textColor = color;
	}

	private void changed() {
		if (responder != null) responder.accept(value);
	}

	private boolean canConsumeInput() {
		return visible && active && isFocused();
	}

	@Override
	public boolean charTyped(char c) {
		if (!canConsumeInput() || c < ' ' || c == 127 || c == '\u00a7') return false;
		if (value.length() < maxLength) {
			value = value + c;
			changed();
		}
		return true;
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		if (!canConsumeInput() || event.key() != KEY_BACKSPACE) return false;
		if (!value.isEmpty()) {
			value = value.substring(0, value.offsetByCodePoints(value.length(), -1));
			changed();
		}
		return true;
	}

	@Override
	protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
		int x = getX();
		int y = getY();
		int textX = x;
		int textY = y;
		int room = width;
		if (bordered) {
			graphics.fill(x, y, x + width, y + height, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
			graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF000000);
			textX += 4;
			textY += (height - 8) / 2;
			room -= 8;
		}
		if (value.isEmpty() && hint != null && !isFocused()) {
			graphics.text(font, hint, textX, textY, 0xFF808080, false);
			return;
		}
		String shown = value;
		// Minecraft's box keeps a scroll offset tied to the cursor, while here the text is cut
		// from the front until the rest fits.
		while (!shown.isEmpty() && font.width(shown) > room) {
			shown = shown.substring(shown.offsetByCodePoints(0, 1));
		}
		graphics.text(font, shown, textX, textY, active ? textColor : 0xFF707070, true);
		if (isFocused()) {
			int cursorX = textX + font.width(shown);
			graphics.fill(cursorX, textY - 1, cursorX + 1, textY + font.lineHeight, 0xFFD0D0D0);
		}
	}

	@Override
	protected void updateWidgetNarration(NarrationElementOutput output) {
		output.add(getMessage());
	}
}
