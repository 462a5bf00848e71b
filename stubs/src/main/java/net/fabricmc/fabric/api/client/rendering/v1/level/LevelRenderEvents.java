// Stand-in for Fabric API's LevelRenderEvents (host type; not the real Fabric API).
package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.fabricmc.fabric.api.event.Event;

public final class LevelRenderEvents {
	public static final Event<AfterSolidFeatures> AFTER_SOLID_FEATURES = new Event<>();

	private LevelRenderEvents() {
	}

	@FunctionalInterface
	public interface AfterSolidFeatures {
		void afterSolidFeatures(LevelRenderContext context);
	}
}
