// Stand-in for Minecraft's MutableComponent (host type; not the real game).
package net.minecraft.network.chat;

import java.util.Objects;

import net.minecraft.ChatFormatting;
import net.minecraft.client.resources.language.I18n;

/** Either literal text or a translation key with arguments, plus a style. */
public final class MutableComponent implements Component {
	private final String literal;
	private final String key;
	private final Object[] args;
	private Style style = Style.EMPTY;

	private MutableComponent(String literal, String key, Object[] args) {
		this.literal = literal;
		this.key = key;
		this.args = args;
	}

	static MutableComponent ofLiteral(String text) {
		return new MutableComponent(Objects.requireNonNull(text, "text"), null, null);
	}

	static MutableComponent ofTranslatable(String key, Object[] args) {
		return new MutableComponent(null, Objects.requireNonNull(key, "key"), args.clone());
	}

	@Override
	public String getString() {
		if (key == null) {
			return literal;
		}
		Object[] resolved = new Object[args.length];
		for (int i = 0; i < args.length; i++) {
			resolved[i] = args[i] instanceof Component c ? c.getString() : args[i];
		}
		return I18n.get(key, resolved);
	}

	@Override
	public Style getStyle() {
		return style;
	}

	/** Lays the given style over the current one (its unset parts keep the current values). */
	public MutableComponent withStyle(Style over) {
		style = over.applyTo(style);
		return this;
	}

	public MutableComponent withStyle(ChatFormatting... formats) {
		Style result = style;
		for (ChatFormatting format : formats) {
			result = result.applyFormat(format);
		}
		style = result;
		return this;
	}
}
