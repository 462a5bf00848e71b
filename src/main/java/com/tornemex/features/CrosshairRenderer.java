/*
 * Draws a boolean pixel grid as filled squares, either centered on a point with the saved settings
 * or at a given top-left with explicit ones. render turns a center into a top-left corner and
 * hands off to renderPreview. renderPreview draws in two passes: first an outline square one pixel
 * larger on every side for each lit cell, then the colored squares on top. Because of this order,
 * an outline never covers a neighboring cell's fill.
 */
package com.tornemex.features;

import net.minecraft.client.gui.GuiGraphicsExtractor;

public final class CrosshairRenderer {
	private CrosshairRenderer() {}

	public static void renderCentered(GuiGraphicsExtractor g, int cx, int cy) {
		render(
			g,
			cx,
			cy,
			CrosshairConfig.scale,
			CrosshairConfig.resolveColor(),
			CrosshairConfig.outline,
			CrosshairConfig.outlineColor,
			CrosshairConfig.pixels
		);
	}

	public static void renderPreview(
		GuiGraphicsExtractor g,
		int left,
		int top,
		int cell,
		int color,
		boolean outline,
		int outlineColor,
		boolean[][] px
	) {
		// px must be at least SIZE by SIZE, or indexing goes out of bounds.
		final int size = CrosshairConfig.SIZE;

		if (outline) {
			for (int y = 0; y < size; y++) {
				for (int x = 0; x < size; x++) {
					if (!px[y][x]) {
						continue;
					}
					int sx = left + x * cell;
					int sy = top + y * cell;
					g.fill(sx - 1, sy - 1, sx + cell + 1, sy + cell + 1, outlineColor);
				}
			}
		}
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				if (!px[y][x]) {
					continue;
				}
				int sx = left + x * cell;
				int sy = top + y * cell;
				g.fill(sx, sy, sx + cell, sy + cell, color);
			}
		}
	}

	public static void render(
		GuiGraphicsExtractor g,
		int cx,
		int cy,
		int scale,
		int color,
		boolean outline,
		int outlineColor,
		boolean[][] px
	) {
		final int size = CrosshairConfig.SIZE;
		// At scale 2: 30/2 = 15, so left = cx − 15 and center cell 7 spans cx − 1 to cx + 1. At
		// scale 3, integer division gives 22, and the grid sits half a pixel off center.
		int half = (size * scale) / 2;
		int left = cx - half;
		int top = cy - half;
		renderPreview(g, left, top, scale, color, outline, outlineColor, px);
	}
}
