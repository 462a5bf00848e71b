/*
 * Builds a screen for editing the crosshair pixel grid in CrosshairConfig, with a live preview.
 * rebuild lays out the panel, grid, toolbar and preset column from the window size and stores
 * those positions in fields. The mouse handlers and extractRenderState read the fields back, so
 * rebuild must run before either uses them. A click picks a palette color or starts a paint
 * stroke, a drag extends the stroke, and the release saves it. Toolbar and preset buttons change
 * CrosshairConfig, save it, then call rebuild so the button labels show the new state.
 */
package com.tornemex.ui;

import com.tornemex.features.CrosshairConfig;
import com.tornemex.features.CrosshairRenderer;
import com.tornemex.features.FeatureConfig;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import org.lwjgl.glfw.GLFW;

/**
 * 15×15 crosshair editor with presets and live preview.
 */
public class NovaCrosshairScreen extends Screen {
	/**
	 * Swatch colors drawn in one row above the grid at 26px steps; clicking a swatch copies its
	 * value into CrosshairConfig.color.
	 */
	private static final int[] PALETTE = {
			0xFFFFFFFF, 0xFFFF6B6B, 0xFFFF9F43, 0xFFFDCB6E,
			0xFF00B894, 0xFF00CEC9, 0xFF74B9FF, 0xFFA29BFE,
			0xFFE056FD, 0xFFDFE6E9, 0xFF2D3436, 0xFFFF7675
	};

	private final Screen parent;
	private final NovaSpaceBackground background = new NovaSpaceBackground();
	private int gridX;
	private int gridY;
	/**
	 * Pixel size of one grid cell; rebuild recomputes it and keeps it between 10 and 18.
	 */
	private int cell = 14;
	private int panelX;
	private int panelY;
	private int panelW;
	private int panelH;
	/**
	 * True from a click inside the grid until the next mouse release; drags paint only while it is
	 * set.
	 */
	private boolean painting;
	/**
	 * Value written to every cell touched by the current stroke, fixed by the click that started
	 * it.
	 */
	private boolean paintValue = true;
	/**
	 * Grows by 0.05 each tick.
	 */
	private float age;
	/**
	 * Entrance progress toward 1; extractRenderState eases it to fade the panel in and slide it
	 * into place.
	 */
	private float appear;

	public NovaCrosshairScreen(Screen parent) {
		super(Component.literal("Crosshair"));
		this.parent = parent;
	}

	@Override
	protected void init() {
		// Resetting to 0 replays the entrance animation each time the screen is opened.
		appear = 0.0f;
		rebuild();
	}

	@Override
	protected void repositionElements() {
		rebuild();
	}

	private void rebuild() {
		// Each rebuild re-adds every button, so old widgets are removed first or they would pile
		// up.
		clearWidgets();
		// On this early return the layout fields keep their previous values, and panelW stays 0
		// before the first successful layout.
		if (!NovaScreenHelper.canLayout(this)) {
			return;
		}
		// Example with a SIZE of 15: a height of 500 gives (500 - 200) / 15 = 20, capped to 18,
		// and a height of 300 gives 6, raised to 10.
		cell = Mth.clamp(Math.min(18, (height - 200) / CrosshairConfig.SIZE), 10, 18);
		int grid = CrosshairConfig.SIZE * cell;
		// Panel keeps a 24px margin on each side, so on small windows it may be narrower than the
		// grid plus presets column and preview.
		panelW = Math.min(width - 48, grid + 280);
		panelH = Math.min(height - 48, grid + 160);
		// Centers the panel; for example, a width of 1000 and a grid of 252 give panelW = min(952,
		// 532) = 532 and panelX = (1000 - 532) / 2 = 234.
		panelX = (width - panelW) / 2;
		panelY = (height - panelH) / 2;
		// The 72px top inset leaves room for the title, the hint line and the palette row drawn
		// 36px above the grid.
		gridX = panelX + 28;
		gridY = panelY + 72;

		int toolsY = gridY + grid + 18;
		int x = gridX;
		addRenderableWidget(NovaMenuButton.toolbar(x, toolsY, 72, 26, "", "Clear", b -> {
			CrosshairConfig.clearPixels();
			// Marking the preset CUSTOM stops the edited grid from being labelled as a preset.
			CrosshairConfig.preset = CrosshairConfig.Preset.CUSTOM;
			CrosshairConfig.save();
		}).withAppearDelay(0.05f));
		x += 80;
		addRenderableWidget(NovaMenuButton.toolbar(x, toolsY, 96, 26, "",
				CrosshairConfig.outline ? "Outline ON" : "Outline OFF", b -> {
					CrosshairConfig.outline = !CrosshairConfig.outline;
					CrosshairConfig.save();
					// Rebuilding recreates this button so its label reads the new value.
					rebuild();
				}).withAppearDelay(0.07f));
		x += 104;
		addRenderableWidget(NovaMenuButton.toolbar(x, toolsY, 78, 26, "",
				"Scale " + CrosshairConfig.scale, b -> {
					// Cycles 1, 2, 3, 4 and back to 1; any value of 4 or more wraps to 1.
					CrosshairConfig.scale = CrosshairConfig.scale >= 4 ? 1 : CrosshairConfig.scale + 1;
					CrosshairConfig.save();
					rebuild();
				}).withAppearDelay(0.09f));
		x += 86;
		addRenderableWidget(NovaMenuButton.toolbar(x, toolsY, 108, 26, "",
				CrosshairConfig.useHitColor ? "Hit Color ON" : "Hit Color OFF", b -> {
					CrosshairConfig.useHitColor = !CrosshairConfig.useHitColor;
					CrosshairConfig.save();
					rebuild();
				}).withAppearDelay(0.11f));

		int px = gridX + grid + 28;
		int py = gridY;
		int i = 0;
		// One button per preset except CUSTOM, stacked 28px apart; i counts only the buttons
		// shown, so CUSTOM leaves no gap, and each button appears 0.03 later than the one before.
		for (CrosshairConfig.Preset preset : CrosshairConfig.Preset.values()) {
			if (preset == CrosshairConfig.Preset.CUSTOM) {
				continue;
			}
			boolean selected = CrosshairConfig.preset == preset;
			// 100px wide, so the live preview fits beside the column.
			addRenderableWidget(NovaMenuButton.toolbar(px, py + i * 28, 100, 24,
					selected ? "●" : "", preset.label, b -> {
						// Choosing a preset also turns on FeatureConfig.customCrosshair and saves
						// both configs.
						CrosshairConfig.applyPreset(preset);
						FeatureConfig.customCrosshair = true;
						FeatureConfig.save();
						CrosshairConfig.save();
						rebuild();
					}).withAppearDelay(0.06f + i * 0.03f));
			i++;
		}

		addRenderableWidget(NovaMenuButton.primary(width / 2 - 70, panelY + panelH - 44, 140, 32, "Done", b -> {
			CrosshairConfig.save();
			FeatureConfig.customCrosshair = true;
			FeatureConfig.save();
			goBack();
		}).withAppearDelay(0.15f));
		addRenderableWidget(NovaMenuButton.toolbar(panelX + panelW - 40, panelY + 12, 28, 28, "", "✕",
				b -> goBack()).withAppearDelay(0.02f));
	}

	private void goBack() {
		CrosshairConfig.save();
		if (minecraft != null) {
			// With no parent, falls back to a mods screen opened over a new pause screen; if
			// minecraft is null, nothing changes.
			minecraft.setScreen(parent != null ? parent : new NovaModsScreen(new NovaPauseScreen()));
		}
	}

	@Override
	public void onClose() {
		// Closing the screen goes through goBack, so the config is saved and the parent screen is
		// restored.
		goBack();
	}

	@Override
	public void tick() {
		age += 0.05f;
		appear = NovaUiAnim.approach(appear, 1.0f, 0.14f);
		background.tick(1.0f);
	}

	private boolean inGrid(double mx, double my) {
		int grid = CrosshairConfig.SIZE * cell;
		// The bounds are half-open, so a point on the right or bottom edge counts as outside and
		// cell indices stay between 0 and SIZE - 1.
		return mx >= gridX && my >= gridY && mx < gridX + grid && my < gridY + grid;
	}

	private void paintAt(double mx, double my) {
		if (!inGrid(mx, my)) {
			return;
		}
		// Example: with a cell of 14, mx = gridX + 30 gives gx = 2.
		int gx = (int) ((mx - gridX) / cell);
		int gy = (int) ((my - gridY) / cell);
		CrosshairConfig.setPixel(gx, gy, paintValue);
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
		double mx = event.x();
		double my = event.y();
		// Uses the same palette row and 22px squares at 26px steps as extractRenderState, but
		// without the entrance offset yOff.
		int palY = gridY - 36;
		int palX = gridX;
		for (int i = 0; i < PALETTE.length; i++) {
			int cx = palX + i * 26;
			if (mx >= cx && mx < cx + 22 && my >= palY && my < palY + 22) {
				CrosshairConfig.color = PALETTE[i];
				// Picking a swatch turns off hit color so the chosen color is shown, and marks the
				// design as custom.
				CrosshairConfig.useHitColor = false;
				CrosshairConfig.preset = CrosshairConfig.Preset.CUSTOM;
				CrosshairConfig.save();
				rebuild();
				return true;
			}
		}
		if (inGrid(mx, my)) {
			int gx = (int) ((mx - gridX) / cell);
			int gy = (int) ((my - gridY) / cell);
			if (event.button() == GLFW.GLFW_MOUSE_BUTTON_RIGHT) {
				paintValue = false;
			} else {
				// Any button other than right sets the stroke to the opposite of the clicked cell,
				// so starting on a filled cell erases; pixels is indexed by row, then column.
				paintValue = !CrosshairConfig.pixels[gy][gx];
			}
			// The grid is not saved cell by cell; mouseReleased saves it once the stroke ends.
			painting = true;
			CrosshairConfig.preset = CrosshairConfig.Preset.CUSTOM;
			CrosshairConfig.setPixel(gx, gy, paintValue);
			return true;
		}
		return super.mouseClicked(event, doubled);
	}

	@Override
	public boolean mouseReleased(MouseButtonEvent event) {
		if (painting) {
			painting = false;
			CrosshairConfig.save();
			return true;
		}
		return super.mouseReleased(event);
	}

	@Override
	public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
		if (painting) {
			// paintAt ignores points that are dragged outside the grid.
			paintAt(event.x(), event.y());
			return true;
		}
		return super.mouseDragged(event, dx, dy);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
		background.render(graphics, width, height);
		NovaUiTheme.fillPauseDim(graphics, width, height);

		float alpha = NovaUiAnim.easeOutQuint(appear);
		// Starts 10px low and slides up to 0 as alpha reaches 1.
		int yOff = (int) ((1.0f - alpha) * 10.0f);

		// Skips the card while panelW is not positive, as happens before the first successful
		// layout.
		if (panelW > 0) {
			NovaUiTheme.fillFrostCard(graphics, panelX, panelY + yOff, panelW, panelH, alpha);
		}

		int grid = CrosshairConfig.SIZE * cell;
		Component title = NovaFonts.title("CROSSHAIR");
		int tw = font.width(title);
		graphics.text(font, title, width / 2 - tw / 2, panelY + 16 + yOff,
				NovaUiAnim.withAlpha(0x00FFFFFF, alpha), false);
		graphics.text(font, NovaFonts.text("LMB draw · RMB erase · drag to paint"),
				gridX, panelY + 36 + yOff, NovaUiAnim.withAlpha(NovaUiTheme.TEXT_DIM, alpha), false);

		int palY = gridY - 36 + yOff;
		for (int i = 0; i < PALETTE.length; i++) {
			int cx = gridX + i * 26;
			int col = PALETTE[i];
			// A swatch is highlighted only when hit color is off and its color matches; OR-ing in
			// 0xFF000000 gives both colors full alpha, so any difference in alpha is ignored.
			boolean sel = !CrosshairConfig.useHitColor
					&& (CrosshairConfig.color | 0xFF000000) == (col | 0xFF000000);
			NovaUiTheme.fillRounded(graphics, cx - 1, palY - 1, 24, 24, 6, sel ? 0xFFFFFFFF : 0x33000000);
			NovaUiTheme.fillRounded(graphics, cx + 1, palY + 1, 20, 20, 5, col | 0xFF000000);
		}

		int gy = gridY + yOff;
		NovaUiTheme.fillRounded(graphics, gridX - 6, gy - 6, grid + 12, grid + 12, 10, 0xEE0A0A12);
		NovaUiTheme.fillRounded(graphics, gridX - 2, gy - 2, grid + 4, grid + 4, 8, 0xFF12121C);
		for (int y = 0; y < CrosshairConfig.SIZE; y++) {
			for (int x = 0; x < CrosshairConfig.SIZE; x++) {
				int sx = gridX + x * cell;
				int sy = gy + y * cell;
				boolean checker = ((x + y) & 1) == 0;
				graphics.fill(sx, sy, sx + cell, sy + cell, checker ? 0xFF1A1A24 : 0xFF15151E);
				// center cell marker
				if (x == CrosshairConfig.CENTER && y == CrosshairConfig.CENTER) {
					// Draws one-pixel lines through the middle of the center cell, forming a faint
					// cross.
					graphics.fill(sx + cell / 2, sy, sx + cell / 2 + 1, sy + cell, 0x44A29BFE);
					graphics.fill(sx, sy + cell / 2, sx + cell, sy + cell / 2 + 1, 0x44A29BFE);
				}
			}
		}
		// Drawn after the checkerboard, so filled pixels cover the cells.
		CrosshairRenderer.renderPreview(graphics, gridX, gy, cell,
				CrosshairConfig.resolveColor(), CrosshairConfig.outline, CrosshairConfig.outlineColor,
				CrosshairConfig.pixels);

		// Right of the 100px preset column, which starts 28px after the grid.
		int previewCx = gridX + grid + 188;
		int previewCy = gy + 40;
		NovaUiTheme.fillSoftGlass(graphics, previewCx - 48, previewCy - 20, 96, 100, 12, 0.90f * alpha);
		graphics.text(font, NovaFonts.text("PREVIEW"), previewCx - 22, previewCy - 12,
				NovaUiAnim.withAlpha(NovaUiTheme.ACCENT, alpha), false);
		graphics.fill(previewCx - 36, previewCy + 8, previewCx + 36, previewCy + 72, 0xFF080810);
		// Draws the crosshair as currently configured, centered in the dark preview box.
		CrosshairRenderer.renderCentered(graphics, previewCx, previewCy + 40);

		graphics.text(font, NovaFonts.text("Preset: " + CrosshairConfig.preset.label),
				gridX, gy + grid + 4, NovaUiAnim.withAlpha(NovaUiTheme.ACCENT, alpha), false);
		graphics.text(font, NovaFonts.text("PRESETS"), gridX + grid + 28, gy - 18,
				NovaUiAnim.withAlpha(NovaUiTheme.TEXT_DIM, alpha), false);

		NovaBrand.drawTopRightLogo(graphics, font, width, alpha);
		// Called last, so the widgets are drawn on top of the panel.
		super.extractRenderState(graphics, mouseX, mouseY, delta);
	}

	@Override
	public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
	}
}
