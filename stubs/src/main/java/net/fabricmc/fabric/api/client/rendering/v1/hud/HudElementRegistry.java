// Stand-in for Fabric API's HudElementRegistry (host type; not the real Fabric API).
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
	/** The vanilla chat's slot; the host draws its chat where this element sits. */
	private static final HudElement CHAT_SLOT = (graphics, deltaTracker) -> {
	};

	/**
	 * Only the chat is known as an anchor here, while Fabric API also accepts the other vanilla
	 * HUD layers.
	 */
	private static final List<Identifier> IDS = new ArrayList<>(List.of(VanillaHudElements.CHAT));
	private static final List<HudElement> ELEMENTS = new ArrayList<>(List.of(CHAT_SLOT));

	private HudElementRegistry() {
	}

	public static synchronized void attachElementBefore(Identifier before, Identifier id, HudElement element) {
		Objects.requireNonNull(element, "element");
		int index = IDS.indexOf(before);
		if (index < 0) {
			throw new IllegalArgumentException("Unknown HUD element " + before);
		}
		if (IDS.contains(id)) {
			throw new IllegalArgumentException("HUD element " + id + " is already registered");
		}
		IDS.add(index, id);
		ELEMENTS.add(index, element);
	}

	/** Host lookup: the elements in drawing order. */
	public static synchronized List<HudElement> elements() {
		return List.copyOf(ELEMENTS);
	}

	/** Host lookup: the ids of {@link #elements()}, index for index ({@link VanillaHudElements#CHAT} marks the chat). */
	public static synchronized List<Identifier> ids() {
		return List.copyOf(IDS);
	}
}
