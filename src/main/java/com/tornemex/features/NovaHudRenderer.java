/*
 * Draws the in-game HUD each frame, but only when a player exists, the GUI isn't hidden and no
 * container screen is open. Info lines stack downward from HudLayout's info anchor. Each enabled
 * FeatureConfig entry draws one line and moves y down by the line height; waypoints draw one line
 * each. The crosshair, keystroke grid and CPS text use their own anchors, and the minimap is drawn
 * last. Values come from FeatureConfig, KeyTracker, WaypointManager and the client's player and
 * level, and all text goes through hudText with a plain-font fallback.
 */
package com.tornemex.features;

import com.tornemex.ui.NovaFonts;
import com.tornemex.ui.NovaUiTheme;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

/** In-game HUD overlays (FPS, coords, etc.). */
public final class NovaHudRenderer {
	private NovaHudRenderer() {
	}

	public static void render(GuiGraphicsExtractor graphics, DeltaTracker tickCounter) {
		Minecraft client = Minecraft.getInstance();
		if (client.player == null || client.options.hideGui)
			return;
		if (client.screen instanceof AbstractContainerScreen)
			return;

		int x = HudLayout.px(HudLayout.infoX);
		int y = HudLayout.py(HudLayout.infoY);
		// Line height is 11 scaled by hudScale, with a floor of 9: scale 0.5 gives round(5.5) = 6,
		// raised to 9; scale 1.5 gives round(16.5) = 17.
		int line = Math.max(9, Math.round(11 * HudLayout.hudScale));

		if (FeatureConfig.fps) {
			String fpsLine = "FPS: " + client.getFps();
			if (FeatureConfig.fpsBoost) {
				fpsLine += "  \u26a1" + FpsBoostHelper.statusLabel();
			}
			// The FPS line changes color while fpsBoost is on.
			hudText(graphics, client, fpsLine, x, y, FeatureConfig.fpsBoost ? 0xFFFF7675 : NovaUiTheme.ACCENT);
			y += line;
		}

		if (FeatureConfig.coordinates) {
			Vec3 p = client.player.position();
			BlockPos bp = client.player.blockPosition();
			// Shows the exact position to one decimal, followed by the integer block position.
			String coords = String.format("XYZ: %.1f / %.1f / %.1f  [%d %d %d]", p.x, p.y, p.z,
					bp.getX(), bp.getY(), bp.getZ());
			hudText(graphics, client, coords, x, y, NovaUiTheme.ACCENT_2);
			y += line;
		}

		if (FeatureConfig.directionHud) {
			// Java's % keeps the sign, so a yaw of -90 gives -90, and adding 360 maps it to 270
			// within [0, 360).
			float yaw = client.player.getYRot() % 360f;
			if (yaw < 0)
				yaw += 360f;
			String dir = yawToDir(yaw);
			hudText(graphics, client, String.format("Facing: %s (%.0f)", dir, yaw), x, y, 0xFFE8EAF6);
			y += line;
		}

		if (FeatureConfig.pingDisplay && client.getConnection() != null) {
			// Latency comes from the local player's own tab-list entry; the line is skipped when
			// there is no entry.
			PlayerInfo info = client.getConnection().getPlayerInfo(client.player.getUUID());
			if (info != null) {
				hudText(graphics, client, "Ping: " + info.getLatency() + "ms", x, y, 0xFF8892B0);
				y += line;
			}
		}

		if (FeatureConfig.timeDisplay && client.level != null) {
			// Day ticks run 0–23999, and tick 0 shows as 06:00; for example, 13500 gives hours (13
			// + 6) % 24 = 19 and minutes 500 * 60 / 1000 = 30, so "19:30".
			long dayTime = client.level.getOverworldClockTime() % 24000L;
			int hours = (int) ((dayTime / 1000L + 6L) % 24L);
			int mins = (int) ((dayTime % 1000L) * 60L / 1000L);
			hudText(graphics, client, String.format("Time: %02d:%02d", hours, mins), x, y, NovaUiTheme.ACCENT);
			y += line;
		}

		if (FeatureConfig.armorHud) {
			int armor = client.player.getArmorValue();
			hudText(graphics, client, "Armor: " + armor, x, y, NovaUiTheme.ACCENT_2);
			y += line;
		}

		if (FeatureConfig.potionHud && !client.player.getActiveEffects().isEmpty()) {
			// Only the number of active effects is shown, not their names.
			hudText(graphics, client, "Effects: " + client.player.getActiveEffects().size(), x, y, 0xFFE17055);
			y += line;
		}

		if (FeatureConfig.waypoints) {
			for (WaypointManager.Waypoint wp : WaypointManager.all()) {
				// Distance is measured to the block's horizontal centre (+0.5 on x and z) at its
				// base y, then cut to whole metres.
				double dist = client.player.position().distanceTo(
						new Vec3(wp.x() + 0.5, wp.y(), wp.z() + 0.5));
				String label = wp.name() + " " + (int) dist + "m";
				// OR-ing in full alpha keeps an RGB-only waypoint color from drawing fully
				// transparent.
				hudText(graphics, client, label, x, y, 0xFF000000 | wp.color());
				y += line;
			}
		}

		if (FeatureConfig.customCrosshair) {
			int cx = client.getWindow().getGuiScaledWidth() / 2;
			int cy = client.getWindow().getGuiScaledHeight() / 2;
			CrosshairRenderer.renderCentered(graphics, cx, cy);
		}

		if (FeatureConfig.keystrokes) {
			renderKeystrokes(graphics, client);
		}

		if (FeatureConfig.cps) {
			int cpsX = HudLayout.px(HudLayout.cpsX);
			int cpsY = HudLayout.py(HudLayout.cpsY);
			// CPS uses its own anchor, so it does not take part in the info-line stacking.
			hudText(graphics, client, "CPS: " + KeyTracker.cps, cpsX, cpsY, 0xFFFFFFFF);
		}

		NovaMinimapRenderer.render(graphics, client);
	}

	/**
	 * Draws a translucent black copy offset by one pixel as a shadow beneath the styled text. If
	 * building or drawing the styled component throws, the raw string is drawn instead with the
	 * shadow flag set.
	 */
	private static void hudText(GuiGraphicsExtractor graphics, Minecraft client, String text, int x, int y,
			int color) {
		try {
			Component component = NovaFonts.text(text);
			graphics.text(client.font, component, x + 1, y + 1, 0x66000000, false);
			graphics.text(client.font, component, x, y, color, false);
		} catch (Throwable t) {
			graphics.text(client.font, text, x, y, color, true);
		}
	}

	/**
	 * Splits yaw into 45° sectors centred on each direction, with 0 as south; for example, 100
	 * falls in [67.5, 112.5) and gives "W", and 350 wraps to "S".
	 */
	private static String yawToDir(float yaw) {
		if (yaw >= 337.5 || yaw < 22.5)
			return "S";
		if (yaw < 67.5)
			return "SW";
		if (yaw < 112.5)
			return "W";
		if (yaw < 157.5)
			return "NW";
		if (yaw < 202.5)
			return "N";
		if (yaw < 247.5)
			return "NE";
		if (yaw < 292.5)
			return "E";
		return "SE";
	}

	/**
	 * Each key is 22×18. Columns sit 24 apart (2 px gap) and rows 22 apart (4 px gap): W is on
	 * top, A/S/D below it, space in the middle column, and LMB, shift and RMB on the bottom row.
	 */
	private static void renderKeystrokes(GuiGraphicsExtractor graphics, Minecraft client) {
		int baseX = HudLayout.px(HudLayout.keystrokesX);
		int baseY = HudLayout.py(HudLayout.keystrokesY);
		drawKey(graphics, client, baseX + 24, baseY, "W", KeyTracker.w);
		drawKey(graphics, client, baseX, baseY + 22, "A", KeyTracker.a);
		drawKey(graphics, client, baseX + 24, baseY + 22, "S", KeyTracker.s);
		drawKey(graphics, client, baseX + 48, baseY + 22, "D", KeyTracker.d);
		drawKey(graphics, client, baseX + 24, baseY + 44, "SP", KeyTracker.space);
		drawKey(graphics, client, baseX + 24, baseY + 66, "SH", KeyTracker.shift);
		drawKey(graphics, client, baseX, baseY + 66, "LMB", KeyTracker.lmb);
		drawKey(graphics, client, baseX + 48, baseY + 66, "RMB", KeyTracker.rmb);
	}

	private static void drawKey(GuiGraphicsExtractor graphics, Minecraft client, int x, int y, String label,
			boolean pressed) {
		int bg = pressed ? 0xE06C5CE7 : 0xAA12121C;
		int border = pressed ? 0xAAA29BFE : 0x33FFFFFF;
		int fg = pressed ? 0xFFFFFFFF : 0xFFB0B8C8;
		NovaUiTheme.fillRoundedBorder(graphics, x, y, 22, 18, 5, bg, border);
		try {
			Component c = NovaFonts.text(label);
			int tw = client.font.width(c);
			// Centres the label in the 22-wide key: a label 6 wide starts at x + 8, and a label
			// wider than 22 gets a negative offset and spills over both sides.
			graphics.text(client.font, c, x + (22 - tw) / 2, y + 5, fg, false);
		} catch (Throwable t) {
			int tw = client.font.width(label);
			graphics.text(client.font, label, x + (22 - tw) / 2, y + 5, fg, true);
		}
	}
}
