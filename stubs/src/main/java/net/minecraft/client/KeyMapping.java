// Stand-in for Minecraft's KeyMapping (host type; not the real game): a named binding with a press queue and a held state.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class KeyMapping {
	private static final List<KeyMapping> ALL = new CopyOnWriteArrayList<>();

	private final String name;
	private final Category category;
	private InputConstants.Key key;
	private boolean isDown;
	private int clickCount;

	public KeyMapping(String name, InputConstants.Type type, int defaultKey, Category category) {
		this.name = name;
		this.category = category;
		this.key = type.getOrCreate(defaultKey);
		ALL.add(this);
	}

	public boolean consumeClick() {
		if (clickCount == 0) return false;
		clickCount--;
		return true;
	}

	public boolean isDown() {
		return isDown;
	}

	public void setKey(InputConstants.Key key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public Component getTranslatedKeyMessage() {
		return key.getDisplayName();
	}

	/** Host side: the key this mapping is bound to. */
	public InputConstants.Key getKey() {
		return key;
	}

	/** Host side: the held state of the bound key. */
	public void setDown(boolean down) {
		this.isDown = down;
	}

	/** Host side: queues one press for consumeClick. */
	public void click() {
		clickCount++;
	}

	/** Host side: every mapping made so far that is bound to this keyboard key code. */
	public static List<KeyMapping> forKey(int keyCode) {
		return ALL.stream()
				.filter(m -> m.key.getType() == InputConstants.Type.KEYSYM && m.key.getValue() == keyCode && keyCode != -1)
				.toList();
	}

	public record Category(Identifier id) {
	}
}
