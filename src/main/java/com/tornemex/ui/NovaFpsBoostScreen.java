/*
 * Provides an editor for the FPS boost feature. It offers fixed-boost modes, an on/off toggle,
 * and, in custom mode, a chart of an FPS-to-boost curve that the user edits with the mouse.
 * rebuild recomputes the panel, chart and button geometry from the screen size and re-adds the
 * buttons, and it runs again after every mode, toggle, reset or add-point action so the labels
 * follow the shared FpsBoostConfig state. The mouse handlers convert between pixels and chart
 * units (0–120 FPS left to right, 0–100 boost bottom to top) and edit FpsBoostConfig.customCurve
 * in place. Each edit calls FpsBoostHelper.forceReapply, and a finished drag also saves the
 * config. Rendering reads the same static config every frame, draws the curve, and adds a marker
 * for the current smoothed FPS.
 */
package com.tornemex.ui;

import com.tornemex.features.FeatureConfig;
import com.tornemex.features.FpsBoostConfig;
import com.tornemex.features.FpsBoostHelper;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import org.lwjgl.glfw.GLFW;

public class NovaFpsBoostScreen extends Screen {
    private final Screen parent;
    private float age;
    /**
     * Fade-in progress from 0 to 1. init resets it, and each tick adds 0.08, so the panel is fully
     * shown after 13 ticks.
     */
    private float appear;

    private int panelX, panelY, panelW, panelH;
    private int chartX, chartY, chartW, chartH;
    /**
     * Index into customCurve of the point being dragged, or -1 when no point is held. dragging
     * stays true from a press inside the chart until the next mouse release.
     */
    private int dragPoint = -1;
    private boolean dragging;

    /**
     * Chart axis ranges: x runs from 0 to FPS_MAX frames per second, y from 0 to BOOST_MAX
     * percent. Values from the mouse are clamped into these ranges.
     */
    private static final int FPS_MAX = 120;
    private static final int BOOST_MAX = 100;

    public NovaFpsBoostScreen(Screen parent) {
        super(Component.literal("FPS Boost"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        appear = 0f;
        rebuild();
    }

    @Override
    protected void repositionElements() {
        rebuild();
    }

    private void rebuild() {
        clearWidgets();
        // When layout is not possible, no widgets are re-added and the geometry fields keep their
        // previous values.
        if (!NovaScreenHelper.canLayout(this)) {
            return;
        }
        // The panel is capped at 720x480 and keeps at least 20 px of side margin and 18 px top and
        // bottom. For example, a width of 600 gives panelW 560 and panelX 20.
        panelW = Math.min(720, width - 40);
        panelH = Math.min(480, height - 36);
        panelX = (width - panelW) / 2;
        panelY = (height - panelH) / 2;

        chartX = panelX + 28;
        chartY = panelY + 148;
        chartW = panelW - 56;
        // The chart is at most 200 px tall and leaves 230 px of the panel for the header and
        // toolbar. For example, panelH 300 gives a chart height of 70.
        chartH = Math.min(200, panelH - 230);

        int modeY = panelY + 72;
        int bx = panelX + 24;
        int gap = 8;
        // The four mode buttons share panelW minus the 24 px insets and three 8 px gaps. For
        // example, panelW 720 gives (720 - 48 - 24) / 4 = 162 px per button.
        int bw = (panelW - 48 - gap * 3) / 4;
        FpsBoostConfig.Mode[] modes = FpsBoostConfig.Mode.values();
        for (int i = 0; i < modes.length; i++) {
            FpsBoostConfig.Mode m = modes[i];
            boolean on = FpsBoostConfig.mode == m;
            int x = bx + i * (bw + gap);
            addRenderableWidget(NovaMenuButton.toolbar(x, modeY, bw, 28, "",
                            (on ? "● " : "") + m.label, b -> {
                        FpsBoostConfig.setMode(m);
                        if (FeatureConfig.fpsBoost) {
                            FpsBoostHelper.forceReapply();
                        }
                        rebuild();
                    })
                    .withAppearDelay(0.04f + i * 0.03f));
        }

        int toolsY = panelY + panelH - 48;
        addRenderableWidget(NovaMenuButton.toolbar(panelX + 24, toolsY, 120, 28, "",
                        FeatureConfig.fpsBoost ? "Enabled" : "Disabled",
                        b -> {
                            // Toggles the feature by its key. rebuild then relabels the button to
                            // Enabled or Disabled.
                            FeatureConfig.toggle("fpsBoost");
                            rebuild();
                        })
                .withAppearDelay(0.2f));
        addRenderableWidget(NovaMenuButton.toolbar(panelX + 152, toolsY, 110, 28, "", "Reset Chart",
                        b -> {
                            // Restores the default curve, persists it and reapplies it, whether or
                            // not the feature is enabled.
                            FpsBoostConfig.resetCurveDefaults();
                            FpsBoostConfig.save();
                            FpsBoostHelper.forceReapply();
                            rebuild();
                        })
                .withAppearDelay(0.22f));
        addRenderableWidget(NovaMenuButton.toolbar(panelX + 270, toolsY, 100, 28, "", "Add Point",
                        b -> {
                            // The new point takes the boost the current curve already gives at the
                            // smoothed FPS, so the line keeps its shape. The FPS is rounded first,
                            // e.g. 47.6 becomes 48.
                            float fps = FpsBoostConfig.smoothedFps;
                            int boost = FpsBoostConfig.sampleBoostForFps(fps);
                            FpsBoostConfig.addCurvePoint(Math.round(fps), boost);
                            FpsBoostHelper.forceReapply();
                            rebuild();
                        })
                .withAppearDelay(0.24f));
        addRenderableWidget(NovaMenuButton.toolbar(panelX + panelW - 108, toolsY, 84, 28, "", "Done", b -> goBack())
                .withAppearDelay(0.26f));
    }

    private void goBack() {
        if (minecraft != null) {
            // When the screen was opened without a parent, it falls back to a fresh
            // NovaModsScreen.
            minecraft.setScreen(parent != null ? parent : new NovaModsScreen(null));
        }
    }

    @Override
    public void onClose() {
        goBack();
    }

    @Override
    public void tick() {
        age += 0.05f;
        appear = Math.min(1f, appear + 0.08f);
        // Ticking the helper here keeps the boost adapting while this screen is open.
        FpsBoostHelper.tick(Minecraft.getInstance());
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mx = event.x();
        double my = event.y();
        int btn = event.button();

        // The chart only accepts edits in CUSTOM mode. In every other mode, clicks go straight to
        // the buttons.
        if (FpsBoostConfig.mode != FpsBoostConfig.Mode.CUSTOM) {
            return super.mouseClicked(event, doubleClick);
        }
        if (mx >= chartX && mx <= chartX + chartW && my >= chartY && my <= chartY + chartH) {
            int hit = hitTestPoint(mx, my);
            // A right-click on a point removes it. A right-click on empty chart space falls
            // through to the default handling.
            if (btn == GLFW.GLFW_MOUSE_BUTTON_RIGHT && hit >= 0) {
                FpsBoostConfig.removeCurvePoint(hit);
                FpsBoostHelper.forceReapply();
                return true;
            }
            if (btn == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
                if (hit >= 0) {
                    dragPoint = hit;
                    dragging = true;
                    return true;
                }
                // A left-click on empty space adds a point at the cursor and starts dragging it at
                // once. sortAndFindDrag finds the new point's index after sorting.
                int fps = screenToFps(mx);
                int boost = screenToBoost(my);
                FpsBoostConfig.addCurvePoint(fps, boost);
                FpsBoostHelper.forceReapply();
                sortAndFindDrag(fps, boost);
                dragging = true;
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Any release that ends a drag is consumed and is the moment the edited curve gets saved.
        if (dragging) {
            dragging = false;
            dragPoint = -1;
            FpsBoostConfig.save();
            FpsBoostHelper.forceReapply();
            return true;
        }
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        // The bounds check stops a stale index from touching the list after the curve has shrunk.
        if (dragging && dragPoint >= 0 && dragPoint < FpsBoostConfig.customCurve.size()) {
            int fps = screenToFps(event.x());
            int boost = screenToBoost(event.y());
            // The moved point is replaced by a clamped copy and the list is re-sorted. The index
            // is then looked up again because sorting can carry the point past a neighbour:
            // dragging a 30 FPS point beyond a 60 FPS point changes its position in the list.
            FpsBoostConfig.customCurve.set(dragPoint, new FpsBoostConfig.CurvePoint(fps, boost).clamped());
            FpsBoostConfig.sortCurve();
            dragPoint = findClosestIndex(fps, boost);
            return true;
        }
        return super.mouseDragged(event, dx, dy);
    }

    private void sortAndFindDrag(int fps, int boost) {
        FpsBoostConfig.sortCurve();
        dragPoint = findClosestIndex(fps, boost);
    }

    /**
     * Measures Manhattan distance in chart units. The first point with the smallest distance wins
     * ties. An empty curve returns 0.
     */
    private int findClosestIndex(int fps, int boost) {
        int best = 0;
        int bestD = Integer.MAX_VALUE;
        for (int i = 0; i < FpsBoostConfig.customCurve.size(); i++) {
            FpsBoostConfig.CurvePoint p = FpsBoostConfig.customCurve.get(i);
            int d = Math.abs(p.fps() - fps) + Math.abs(p.boost() - boost);
            if (d < bestD) {
                bestD = d;
                best = i;
            }
        }
        return best;
    }

    /**
     * Uses a 10 px Euclidean hit radius in screen space and returns the first match in list order,
     * or -1 when no point is under the cursor.
     */
    private int hitTestPoint(double mx, double my) {
        for (int i = 0; i < FpsBoostConfig.customCurve.size(); i++) {
            FpsBoostConfig.CurvePoint p = FpsBoostConfig.customCurve.get(i);
            float px = fpsToScreen(p.fps());
            float py = boostToScreen(p.boost());
            if (Math.hypot(mx - px, my - py) <= 10) return i;
        }
        return -1;
    }

    private int screenToFps(double mx) {
        // Math.max(1, chartW) avoids dividing by zero on a collapsed chart. For example, with
        // chartW 664 and mx at chartX + 332, t is 0.5 and the result is 60 FPS.
        float t = (float) ((mx - chartX) / Math.max(1, chartW));
        return Mth.clamp(Math.round(t * FPS_MAX), 0, FPS_MAX);
    }

    private int screenToBoost(double my) {
        float t = (float) ((my - chartY) / Math.max(1, chartH));
        // The y axis is inverted so the top edge means 100%. For example, a cursor a quarter of
        // the way down gives t = 0.25 and a boost of 75.
        return Mth.clamp(Math.round((1f - t) * BOOST_MAX), 0, BOOST_MAX);
    }

    private float fpsToScreen(int fps) {
        // Inverse of screenToFps without rounding, so points land at sub-pixel positions that
        // callers round.
        return chartX + (fps / (float) FPS_MAX) * chartW;
    }

    private float boostToScreen(int boost) {
        return chartY + (1f - boost / (float) BOOST_MAX) * chartH;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        float alpha = Mth.clamp(appear, 0f, 1f);

        NovaUiTheme.fillWindowGlass(graphics, width, height);
        NovaUiTheme.fillPauseDim(graphics, width, height);

        // The panel slides up into place as it fades in. At alpha 0 it sits 12 px lower, and at
        // alpha 0.5 it sits 6 px lower.
        int yOff = Math.round((1f - alpha) * 12f);
        NovaUiTheme.fillFrostCard(graphics, panelX, panelY + yOff, panelW, panelH, alpha);

        graphics.text(font, NovaFonts.title("FPS BOOST"), panelX + 24, panelY + 18 + yOff,
                NovaUiAnim.withAlpha(NovaUiTheme.ACCENT, alpha), false);
        graphics.text(font, NovaFonts.text("Cuts video options + internal culls (entities, particles, fog)."),
                panelX + 24, panelY + 40 + yOff, NovaUiAnim.withAlpha(NovaUiTheme.TEXT_DIM, alpha), false);

        // The switch has no default, so it must list every Mode constant and will fail to compile
        // if a new mode is added.
        String modeHint = switch (FpsBoostConfig.mode) {
            case LOW -> "Mild cuts — still playable look, small FPS gain";
            case MEDIUM -> "Balanced potato — solid FPS jump";
            case HIGH -> "Ultimate potato — max boost, looks bad on purpose";
            case CUSTOM -> "Adaptive — drag the chart so lag raises boost automatically";
        };
        graphics.text(font, NovaFonts.text(modeHint), panelX + 24, panelY + 108 + yOff,
                NovaUiAnim.withAlpha(NovaUiTheme.ACCENT_2, alpha), false);

        int statusY = panelY + 124 + yOff;
        // While enabled, the status shows the helper's current state and the rounded smoothed FPS.
        String status = FeatureConfig.fpsBoost
                ? "LIVE · " + FpsBoostHelper.statusLabel() + " · FPS " + Math.round(FpsBoostConfig.smoothedFps)
                : "OFF — enable to apply video cuts (restores when disabled)";
        graphics.text(font, NovaFonts.text(status), panelX + 24, statusY,
                NovaUiAnim.withAlpha(NovaUiTheme.TEXT, alpha), false);

        drawChart(graphics, alpha, mouseX, mouseY);

        if (FpsBoostConfig.mode == FpsBoostConfig.Mode.CUSTOM) {
            graphics.text(font, NovaFonts.text("Drag points · click empty to add · right-click remove"),
                    panelX + 24, panelY + panelH - 68 + yOff,
                    NovaUiAnim.withAlpha(NovaUiTheme.TEXT_DIM, alpha * 0.9f), false);
        } else {
            graphics.text(font, NovaFonts.text("Switch to Custom to edit the adaptive FPS → boost chart"),
                    panelX + 24, panelY + panelH - 68 + yOff,
                    NovaUiAnim.withAlpha(NovaUiTheme.TEXT_DIM, alpha * 0.9f), false);
        }

        NovaBrand.drawTopRightLogo(graphics, font, width, alpha);

        // Called last so the buttons draw above the panel and chart.
        super.extractRenderState(graphics, mouseX, mouseY, delta);
    }

    private void drawChart(GuiGraphicsExtractor graphics, float alpha, int mouseX, int mouseY) {
        NovaUiTheme.fillRounded(graphics, chartX - 4, chartY - 4, chartW + 8, chartH + 8, 10,
                NovaUiAnim.withAlpha(0xFF0A0A12, alpha));
        NovaUiTheme.fillRounded(graphics, chartX, chartY, chartW, chartH, 8,
                NovaUiAnim.withAlpha(0xFF12121C, alpha));

        int gridCol = NovaUiAnim.withAlpha(0x33FFFFFF, alpha);
        // Grid lines fall every 20 FPS (seven vertical lines from 0 to 120) and every 25% of boost
        // (five horizontal lines).
        for (int fps = 0; fps <= FPS_MAX; fps += 20) {
            int x = Math.round(fpsToScreen(fps));
            graphics.fill(x, chartY, x + 1, chartY + chartH, gridCol);
        }
        for (int boost = 0; boost <= BOOST_MAX; boost += 25) {
            int y = Math.round(boostToScreen(boost));
            graphics.fill(chartX, y, chartX + chartW, y + 1, gridCol);
        }

        int labelCol = NovaUiAnim.withAlpha(NovaUiTheme.TEXT_DIM, alpha);
        graphics.text(font, "0 FPS", chartX, chartY + chartH + 4, labelCol, false);
        graphics.text(font, "120 FPS", chartX + chartW - 36, chartY + chartH + 4, labelCol, false);
        graphics.text(font, "Boost", chartX - 2, chartY - 12, labelCol, false);
        graphics.text(font, "100%", chartX + chartW - 24, chartY - 12,
                NovaUiAnim.withAlpha(0xFFE17055, alpha), false);
        graphics.text(font, "0%", chartX + chartW - 16, chartY + chartH - 10, labelCol, false);

        // The curve is sorted every frame before drawing so the segments always run left to right
        // in FPS order.
        FpsBoostConfig.sortCurve();
        List<FpsBoostConfig.CurvePoint> curve = FpsBoostConfig.customCurve;
        if (curve.size() >= 2) {
            int prevX = Math.round(fpsToScreen(curve.get(0).fps()));
            int prevY = Math.round(boostToScreen(curve.get(0).boost()));
            for (int i = 1; i < curve.size(); i++) {
                int x = Math.round(fpsToScreen(curve.get(i).fps()));
                int y = Math.round(boostToScreen(curve.get(i).boost()));
                drawLine(graphics, prevX, prevY, x, y, NovaUiAnim.withAlpha(NovaUiTheme.ACCENT, alpha));
                prevX = x;
                prevY = y;
            }
        }

        if (curve.size() >= 2) {
            for (int i = 0; i < curve.size() - 1; i++) {
                int x0 = Math.round(fpsToScreen(curve.get(i).fps()));
                int y0 = Math.round(boostToScreen(curve.get(i).boost()));
                int x1 = Math.round(fpsToScreen(curve.get(i + 1).fps()));
                int y1 = Math.round(boostToScreen(curve.get(i + 1).boost()));
                // The area under each segment is filled with 3 px wide strips that reach down to
                // the chart bottom. There is about one strip per 3 px of width, and at least one.
                // For example, a segment 90 px wide gets 30 steps and 31 strips.
                int steps = Math.max(1, Math.abs(x1 - x0) / 3);
                for (int step = 0; step <= steps; step++) {
                    float t = step / (float) steps;
                    int x = Math.round(Mth.lerp(t, x0, x1));
                    int y = Math.round(Mth.lerp(t, y0, y1));
                    graphics.fill(x, y, x + 3, chartY + chartH, NovaUiAnim.withAlpha(0x22A29BFE, alpha * 0.6f));
                }
            }
        }

        boolean custom = FpsBoostConfig.mode == FpsBoostConfig.Mode.CUSTOM;
        for (int i = 0; i < curve.size(); i++) {
            FpsBoostConfig.CurvePoint p = curve.get(i);
            int px = Math.round(fpsToScreen(p.fps()));
            int py = Math.round(boostToScreen(p.boost()));
            // A point is highlighted only in custom mode, or when it is the dragged point.
            // Highlighted points use a larger 5 px radius in orange.
            boolean hot = custom && Math.hypot(mouseX - px, mouseY - py) <= 10;
            int col = hot || i == dragPoint
                    ? NovaUiAnim.withAlpha(0xFFFF9F43, alpha)
                    : NovaUiAnim.withAlpha(NovaUiTheme.ACCENT_2, alpha);
            NovaUiTheme.fillCircle(graphics, px, py, hot || i == dragPoint ? 5 : 4, col);
            NovaUiTheme.fillCircle(graphics, px, py, 2, NovaUiAnim.withAlpha(0xFFFFFFFF, alpha));
        }

        // The live marker sits at the smoothed FPS clamped to the chart, at the boost targetBoost
        // gives for that FPS. The text label below it shows the unclamped rounded value.
        float fps = FpsBoostConfig.smoothedFps;
        int boostNow = FpsBoostConfig.targetBoost(fps);
        int markerX = Math.round(fpsToScreen(Mth.clamp(Math.round(fps), 0, FPS_MAX)));
        int markerY = Math.round(boostToScreen(boostNow));
        graphics.fill(markerX, chartY, markerX + 1, chartY + chartH, NovaUiAnim.withAlpha(0xAA00CEC9, alpha));
        NovaUiTheme.fillCircle(graphics, markerX, markerY, 6, NovaUiAnim.withAlpha(NovaUiTheme.ACCENT_2, alpha));
        NovaUiTheme.fillCircle(graphics, markerX, markerY, 3, NovaUiAnim.withAlpha(0xFFFFFFFF, alpha));
        String live = Math.round(fps) + " FPS → " + boostNow + "% boost";
        int tw = font.width(live);
        graphics.text(font, live, chartX + (chartW - tw) / 2, chartY + chartH + 16,
                NovaUiAnim.withAlpha(NovaUiTheme.ACCENT_2, alpha), false);

        // Outside custom mode, the chart is dimmed and overlaid with the mode's fixed boost,
        // because the curve is not editable there.
        if (!custom) {
            graphics.fill(chartX, chartY, chartX + chartW, chartY + chartH,
                    NovaUiAnim.withAlpha(0x55101018, alpha * 0.7f));
            String lock = FpsBoostConfig.mode.label + " = fixed " + FpsBoostConfig.mode.fixedBoost + "%";
            int lw = font.width(lock);
            graphics.text(font, lock, chartX + (chartW - lw) / 2, chartY + chartH / 2 - 4,
                    NovaUiAnim.withAlpha(NovaUiTheme.TEXT, alpha), false);
        }
    }

    // Bresenham line drawn with 2x2 fills; the guard caps the step count.
    private static void drawLine(GuiGraphicsExtractor graphics, int x0, int y0, int x1, int y1, int color) {
        int dx = Math.abs(x1 - x0);
        int dy = Math.abs(y1 - y0);
        int sx = x0 < x1 ? 1 : -1;
        int sy = y0 < y1 ? 1 : -1;
        int err = dx - dy;
        int x = x0;
        int y = y0;
        int guard = 0;
        while (guard++ < 2000) {
            graphics.fill(x, y, x + 2, y + 2, color);
            if (x == x1 && y == y1) break;
            int e2 = 2 * err;
            // Stepping in x when the doubled error is above -dy and in y when it is below dx
            // allows diagonal moves. For example, from (0,0) to (3,1) the error starts at 2 and
            // the plotted cells are (0,0), (1,0), (2,1) and (3,1).
            if (e2 > -dy) {
                err -= dy;
                x += sx;
            }
            if (e2 < dx) {
                err += dx;
                y += sy;
            }
        }
    }

    /**
     * Left empty so the default screen background is not drawn; extractRenderState paints its own
     * glass and dim layers.
     */
    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
    }
}
