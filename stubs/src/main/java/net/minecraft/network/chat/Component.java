// Stand-in for Minecraft's chat Component (host type; not the real game).
package net.minecraft.network.chat;

public interface Component {
	/** The plain text; translatable parts are looked up at call time. */
	String getString();

	Style getStyle();

	static MutableComponent literal(String text) {
		return MutableComponent.ofLiteral(text);
	}

	static MutableComponent translatable(String key) {
		return MutableComponent.ofTranslatable(key, new Object[0]);
	}

	static MutableComponent translatable(String key, Object... args) {
		return MutableComponent.ofTranslatable(key, args);
	}

	static MutableComponent empty() {
		return MutableComponent.ofLiteral("");
	}
}
