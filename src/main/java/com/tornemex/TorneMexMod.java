/*
 * Client entry point: loads every saved setting first, then registers keybinds, cape networking,
 * renderers, world and HUD render hooks, and the connection and tick listeners. On each join the
 * configs are reloaded, cloud cosmetic sync starts, and a welcome screen may open. On disconnect
 * all cape simulations are dropped. The end-of-tick listener runs every per-tick feature in a
 * fixed order, and it logs any throwable instead of passing it on.
 */
package com.tornemex;

import com.tornemex.cosmetics.CapeNetworking;
import com.tornemex.cosmetics.CapeNetworkingClient;
import com.tornemex.cosmetics.CapePhysicsManager;
import com.tornemex.cosmetics.CosmeticCloudSync;
import com.tornemex.cosmetics.CosmeticConfig;
import com.tornemex.cosmetics.CosmeticRenderer;
import com.tornemex.cosmetics.NovaCapeFeatureRenderer;
import com.tornemex.cosmetics.NovaCosmeticFeatureRenderer;
import com.tornemex.features.CameraFeatures;
import com.tornemex.features.ChatFeatures;
import com.tornemex.features.CrosshairConfig;
import com.tornemex.features.FeatureConfig;
import com.tornemex.features.FpsBoostConfig;
import com.tornemex.features.FpsBoostHelper;
import com.tornemex.features.FullbrightHelper;
import com.tornemex.features.HitboxRenderer;
import com.tornemex.features.HudLayout;
import com.tornemex.features.ItemTooltipFeatures;
import com.tornemex.features.KeyTracker;
import com.tornemex.features.MovementToggles;
import com.tornemex.features.NovaHudRenderer;
import com.tornemex.features.NovaUiPrefs;
import com.tornemex.features.OreHighlighter;
import com.tornemex.features.WaypointManager;
import com.tornemex.features.ZoomHelper;
import com.tornemex.ui.NovaKeybindRegistry;
import com.tornemex.ui.NovaWelcomeScreen;
import com.tornemex.ui.WelcomeState;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.resources.Identifier;

public class TorneMexMod implements ClientModInitializer {

	@Override
	public void onInitializeClient() {
		CosmeticConfig.load();
		FeatureConfig.load();
		FpsBoostConfig.load();
		NovaUiPrefs.load();
		HudLayout.load();
		// HudLayout.load runs first, and then its scale is overwritten, so the scale always comes
		// from the NovaUiPrefs value loaded just before.
		HudLayout.hudScale = NovaUiPrefs.hudScale;
		CrosshairConfig.load();
		WaypointManager.load();
		NovaKeybindRegistry.register();

		// Payload types must be registered before CapeNetworkingClient registers its receiver for
		// that type; registerPayloadTypes makes repeated calls no-ops.
		CapeNetworking.registerPayloadTypes();
		CapeNetworkingClient.register();
		NovaCapeFeatureRenderer.register();
		NovaCosmeticFeatureRenderer.register();
		ItemTooltipFeatures.register();

		LevelRenderEvents.AFTER_SOLID_FEATURES.register(HitboxRenderer::render);
		LevelRenderEvents.AFTER_SOLID_FEATURES.register(OreHighlighter::render);
		LevelRenderEvents.AFTER_SOLID_FEATURES.register(WaypointManager::render);
		// The overlay is attached before the vanilla chat element, so chat is drawn after it and
		// stays on top.
		HudElementRegistry.attachElementBefore(
				VanillaHudElements.CHAT,
				Identifier.fromNamespaceAndPath(NovaConstants.MOD_ID, "hud"),
				NovaHudRenderer::render
		);

		// Reloads the same configs as startup except FpsBoostConfig; CapeNetworkingClient
		// registers its own join listener, which reloads CosmeticConfig again and sends the cape.
		ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
			CosmeticConfig.load();
			FeatureConfig.load();
			NovaUiPrefs.load();
			HudLayout.load();
			HudLayout.hudScale = NovaUiPrefs.hudScale;
			CrosshairConfig.load();
			WaypointManager.load();
			CosmeticCloudSync.onJoin(client);

			if (WelcomeState.shouldShowWelcome()) {
				// The screen change is queued through client.execute, so it runs as a client task
				// after this callback instead of inside it.
				client.execute(() -> client.setScreen(new NovaWelcomeScreen()));
			}
		});
		// Dropping every simulator keeps cloth state and the ticked set from carrying over into
		// the next world.
		ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> CapePhysicsManager.clearAll());

		ClientTickEvents.END_CLIENT_TICK.register(client -> {
			// All calls share one try block, so a throw in one feature skips the rest of that
			// tick's calls but the client keeps ticking. The order also makes cape physics advance
			// before CosmeticRenderer.tick and cloud sync.
			try {
				WelcomeState.tick(client);
				KeyTracker.tick(client);
				FullbrightHelper.tick(client);
				MovementToggles.tick(client);
				CameraFeatures.tick(client);
				ChatFeatures.tick(client);
				ZoomHelper.tick(client);
				FpsBoostHelper.tick(client);
				NovaKeybindRegistry.tick(client);
				CapePhysicsManager.tickAll();
				CosmeticRenderer.tick();
				CosmeticCloudSync.tick(client);
			} catch (Throwable t) {
				NovaConstants.LOGGER.error("Nova client tick error (recovered)", t);
			}
		});

		NovaConstants.LOGGER.info("Nova cosmetics ready — cape={} wings={} hat={} trail={}",
				CosmeticConfig.cape,
				CosmeticConfig.wings,
				CosmeticConfig.hat,
				CosmeticConfig.particleTrail);
	}
}
