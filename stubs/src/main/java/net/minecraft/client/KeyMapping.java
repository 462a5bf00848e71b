// Stand-in for Minecraft's KeyMapping (host type; not the real game): a named binding with a press queue and a held state.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.lwjgl.glfw.GLFW;

public class KeyMapping {
	/**
	 * Every mapping built is added, even one whose name is already taken; the game keeps its
	 * mappings by name, so there a newer one replaces an older one.
	 */
	private static final List<KeyMapping> ALL = new CopyOnWriteArrayList<>();
	/** The mappings by key, as the game finds them when a key goes down: rebuilt by resetMapping. */
	private static final Map<InputConstants.Key, List<KeyMapping>> MAP = new ConcurrentHashMap<>();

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
		index(this);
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

	/** Host side: the mappings the key table holds for this keyboard key code. */
	public static List<KeyMapping> forKey(int keyCode) {
		return keyCode == -1 ? List.of() : MAP.getOrDefault(InputConstants.Type.KEYSYM.getOrCreate(keyCode), List.of());
	}

	/** Lets go of every mapping: its queued presses are dropped and it is no longer down. */
	public static void releaseAll() {
		for (KeyMapping mapping : ALL) {
			mapping.clickCount = 0;
			mapping.setDown(false);
		}
	}

	/** Sets each keyboard mapping's held state from its key as GLFW reports it. */
	public static void setAll() {
		for (KeyMapping mapping : ALL) {
			if (mapping.key.getType() == InputConstants.Type.KEYSYM && mapping.key != InputConstants.UNKNOWN) {
				mapping.setDown(GLFW.glfwGetKey(Minecraft.getInstance().getWindow().handle(), mapping.key.getValue()) == GLFW.GLFW_PRESS);
			}
		}
	}

	/** Rebuilds the key table from every mapping's current key (after keys were changed). */
	public static void resetMapping() {
		MAP.clear();
		ALL.forEach(KeyMapping::index);
	}

	private static void index(KeyMapping mapping) {
		MAP.computeIfAbsent(mapping.key, key -> new CopyOnWriteArrayList<>()).add(mapping);
	}

	public record Category(Identifier id) {
	}
}
