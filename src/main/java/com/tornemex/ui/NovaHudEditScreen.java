/*
 * Shows a full-screen editor where the four HUD modules appear as labelled boxes that can be
 * dragged to new positions and resized. Positions, scale and the unlocked flag are static fields
 * in HudLayout that other code also reads, so this screen changes them in place and calls
 * HudLayout.save whenever it locks, closes or resets. Dragging works only while unlocked: a click
 * inside a box records which module was hit and where inside it, each drag turns the mouse
 * position back into screen fractions, and releasing ends the drag. Every change to scale or lock
 * state rebuilds the buttons so that their labels match.
 */
package com.tornemex.ui;

import com.tornemex.features.FeatureConfig;
import com.tornemex.features.HudLayout;
import com.tornemex.features.KeyTracker;
import com.tornemex.features.NovaUiPrefs;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public class NovaHudEditScreen extends Screen {
    private final Screen parent;
    /**
     * Id of the module being dragged ("info", "cps", "keystrokes" or "minimap"), or null when none
     * is. The mouse handlers read it, and drawBox uses it to highlight the box.
     */
    private String dragging;
    /**
     * Pixel offset from the box's top-left corner to the click point, so the box keeps the same
     * grab point under the cursor instead of snapping its corner to the mouse.
     */
    private int dragOffX, dragOffY;
    /**
     * Fade-in progress from 0 toward 1. It is reset on every init and eased forward each frame in
     * extractRenderState.
     */
    private float appear;

    public NovaHudEditScreen(Screen parent) {
        super(Component.literal("Customize HUD"));
        this.parent = parent;
        HudLayout.unlocked = false; // start locked; user taps Customize
    }

    @Override
    protected void init() {
        appear = 0f;
        rebuildButtons();
    }

    @Override
    protected void repositionElements() {
        rebuildButtons();
    }

    /**
     * Recreates every widget from scratch. This is how the Customize/Lock swap and the "Size N%"
     * label refresh, so every handler that changes lock state or scale calls it. Three 120-wide
     * buttons with two 8-px gaps span 376 px, so on a 854-wide screen the row starts at 427 - 188
     * = 239, 40 px above the bottom edge.
     */
    private void rebuildButtons() {
        clearWidgets();
        int bw = 120;
        int bh = 26;
        int gap = 8;
        int total = bw * 3 + gap * 2;
        int x = width / 2 - total / 2;
        int y = height - 40;

        if (HudLayout.unlocked) {
            addRenderableWidget(NovaMenuButton.accent(x, y, bw, bh, "", "Lock", b -> lockAndStay()));
        } else {
            addRenderableWidget(NovaMenuButton.accent(x, y, bw, bh, "", "Customize", b -> {
                HudLayout.unlocked = true;
                rebuildButtons();
            }));
        }
        // Restores the default fractional positions and scale 1, then saves at once. The lock
        // state is left as it was.
        addRenderableWidget(NovaMenuButton.menu(x + bw + gap, y, bw, bh, "", "Reset", b -> {
            HudLayout.infoX = 0.01f;
            HudLayout.infoY = 0.02f;
            HudLayout.cpsX = 0.88f;
            HudLayout.cpsY = 0.70f;
            HudLayout.keystrokesX = 0.88f;
            HudLayout.keystrokesY = 0.76f;
            HudLayout.minimapX = 0.01f;
            HudLayout.minimapY = 0.72f;
            NovaUiPrefs.setHudScale(1f);
            HudLayout.save();
            rebuildButtons();
        }));
        addRenderableWidget(NovaMenuButton.menu(x + (bw + gap) * 2, y, bw, bh, "", "Done", b -> closeLocked()));

        // The size toolbar sits one button height plus 10 px above the bottom row.
        int sy = y - bh - 10;
        int sx = toolbarX();
        addRenderableWidget(NovaMenuButton.toolbar(sx, sy, 72, bh, "", "Smaller",
                b -> {
                    NovaUiPrefs.bumpHudScale(-0.1f);
                    rebuildButtons();
                }));
        // The label shows scale as a rounded percent, for example 1.25 gives "Size 125%".
        addRenderableWidget(NovaMenuButton.toolbar(sx + 80, sy, 148, bh, "", "Size " + Math.round(HudLayout.hudScale * 100) + "%",
                b -> {
                    float s = HudLayout.hudScale;
                    // Steps to the next preset by threshold and wraps past the top: 0.75 -> 1, 1.1
                    // -> 1.25, 1.25 -> 1.5, 1.5 -> 2, 2 -> 2.5, 2.5 -> 0.75. Any value between
                    // presets, such as 1.1 after one Bigger press, jumps to the next preset up.
                    float next = s < 0.9f ? 1f : s < 1.15f ? 1.25f : s < 1.4f ? 1.5f : s < 1.9f ? 2f : s < 2.3f ? 2.5f : 0.75f;
                    NovaUiPrefs.setHudScale(next);
                    rebuildButtons();
                }));
        addRenderableWidget(NovaMenuButton.toolbar(sx + 236, sy, 72, bh, "", "Bigger",
                b -> {
                    NovaUiPrefs.bumpHudScale(0.1f);
                    rebuildButtons();
                }));
    }

    /**
     * The toolbar is 308 px wide (72 + 8 + 148 + 8 + 72). It starts 160 px left of centre but
     * never closer than 16 px to the left edge. At width 854 this gives 267, and at width 300 the
     * -10 is raised to 16.
     */
    private int toolbarX() {
        return Math.max(16, width / 2 - 160);
    }

    /**
     * Ends any drag, locks and saves, but keeps the editor open.
     */
    private void lockAndStay() {
        dragging = null;
        HudLayout.unlocked = false;
        HudLayout.save();
        rebuildButtons();
    }

    /**
     * Same cleanup as lockAndStay, then returns to the screen picked by
     * NovaScreenHelper.safeReturn. With no minecraft instance it saves but does not navigate.
     */
    private void closeLocked() {
        dragging = null;
        HudLayout.unlocked = false;
        HudLayout.save();
        if (minecraft != null) minecraft.setScreen(NovaScreenHelper.safeReturn(parent, minecraft));
    }

    @Override
    public void onClose() {
        closeLocked();
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Escape works in two stages: while unlocked it only locks, and a second press closes.
        // Returning true keeps the base Screen from closing on the first press.
        if (event.key() == GLFW.GLFW_KEY_ESCAPE) {
            if (HudLayout.unlocked) {
                lockAndStay();
            } else {
                closeLocked();
            }
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontal, double vertical) {
        // Ignores scroll amounts of 0.01 or less. Each notch up adds 0.05 to the scale and each
        // notch down removes 0.05, whether or not the layout is unlocked.
        if (Math.abs(vertical) > 0.01) {
            NovaUiPrefs.bumpHudScale(vertical > 0 ? 0.05f : -0.05f);
            rebuildButtons();
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontal, vertical);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        // Widgets get the click first, so a button lying over a module box is pressed instead of
        // starting a drag.
        if (super.mouseClicked(event, doubled)) return true;
        if (!HudLayout.unlocked) return false;
        double mx = event.x();
        double my = event.y();
        // Boxes are tested in this fixed order with inclusive edges, and the first hit wins. Where
        // boxes overlap, the earlier id in the list is grabbed.
        for (String id : new String[]{"info", "cps", "keystrokes", "minimap"}) {
            int[] box = boxFor(id);
            if (mx >= box[0] && mx <= box[2] && my >= box[1] && my <= box[3]) {
                dragging = id;
                dragOffX = (int) mx - box[0];
                dragOffY = (int) my - box[1];
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Any release while dragging ends the drag and consumes the event, whichever button it is.
        if (dragging != null) {
            dragging = null;
            return true;
        }
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        if (!HudLayout.unlocked || dragging == null) return super.mouseDragged(event, dx, dy);
        // Subtracting the grab offset gives the box's new top-left pixel, which is converted back
        // to fractions so the position is stored independent of window size.
        float nx = HudLayout.toFracX(event.x() - dragOffX);
        float ny = HudLayout.toFracY(event.y() - dragOffY);
        switch (dragging) {
            case "info" -> {
                HudLayout.infoX = nx;
                HudLayout.infoY = ny;
            }
            case "cps" -> {
                HudLayout.cpsX = nx;
                HudLayout.cpsY = ny;
            }
            case "keystrokes" -> {
                HudLayout.keystrokesX = nx;
                HudLayout.keystrokesY = ny;
            }
            case "minimap" -> {
                HudLayout.minimapX = nx;
                HudLayout.minimapY = ny;
            }
        }
        // Runs after every move, before the next frame reads the fields again.
        HudLayout.clampAll();
        return true;
    }

    /**
     * Returns {left, top, right, bottom} in pixels. The corner comes from the stored fractions via
     * px/py, and the size is a fixed base times the scale, with the scale floored at 0.5. At scale
     * 1.25 the info box is 225 by 68 (54 * 1.25 = 67.5, rounded). The minimap is a square of at
     * least 40 px, so at scale 0.5 its 36 is raised to 40. An unknown id gives an empty box at the
     * origin.
     */
    private int[] boxFor(String id) {
        float s = Math.max(0.5f, HudLayout.hudScale);
        return switch (id) {
            case "info" -> {
                int x = HudLayout.px(HudLayout.infoX);
                int y = HudLayout.py(HudLayout.infoY);
                int w = Math.round(180f * s);
                int h = Math.round(54f * s);
                yield new int[]{x, y, x + w, y + h};
            }
            case "cps" -> {
                int x = HudLayout.px(HudLayout.cpsX);
                int y = HudLayout.py(HudLayout.cpsY);
                int w = Math.round(70f * s);
                int h = Math.round(18f * s);
                yield new int[]{x, y, x + w, y + h};
            }
            case "keystrokes" -> {
                int x = HudLayout.px(HudLayout.keystrokesX);
                int y = HudLayout.py(HudLayout.keystrokesY);
                int w = Math.round(74f * s);
                int h = Math.round(88f * s);
                yield new int[]{x, y, x + w, y + h};
            }
            case "minimap" -> {
                int x = HudLayout.px(HudLayout.minimapX);
                int y = HudLayout.py(HudLayout.minimapY);
                int size = Math.max(40, Math.round(72f * s));
                yield new int[]{x, y, x + size, y + size};
            }
            default -> new int[]{0, 0, 0, 0};
        };
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // panelOpen turns the eased appear value into an alpha that fades in every colour drawn
        // below.
        float dt = NovaUiAnim.frameDt(delta);
        appear = NovaUiAnim.smooth(appear, 1f, 0.1f, dt);
        float alpha = NovaUiAnim.panelOpen(appear);
        NovaUiTheme.fillPauseDim(graphics, width, height);
        graphics.fill(0, 0, width, height, NovaUiAnim.withAlpha(0x000000, 0.25f * alpha));
        String hint = HudLayout.unlocked
                ? "CUSTOMIZE — drag modules · Size " + Math.round(HudLayout.hudScale * 100) + "% · then Lock"
                : "Locked — Customize to move · Bigger / Smaller to resize HUD (up to 250%)";
        int tw = font.width(hint);
        graphics.text(font, Component.literal(hint),
                width / 2 - tw / 2, 12, NovaUiAnim.withAlpha(HudLayout.unlocked ? 0x00CEC9 : 0xFFFFFF, alpha), true);
        // Every box is drawn whatever its feature setting, so disabled modules can still be
        // placed. The info box counts as enabled when either coordinates or fps is on.
        drawBox(graphics, "info", "COORDS / FPS", FeatureConfig.coordinates || FeatureConfig.fps, alpha);
        drawBox(graphics, "cps", "CPS: " + KeyTracker.cps, FeatureConfig.cps, alpha);
        drawBox(graphics, "keystrokes", "KEYSTROKES", FeatureConfig.keystrokes, alpha);
        drawBox(graphics, "minimap", "MINIMAP", FeatureConfig.minimap, alpha);
        // Widgets are drawn after the boxes so the buttons stay on top.
        super.extractRenderState(graphics, mouseX, mouseY, delta);
    }

    private void drawBox(GuiGraphicsExtractor g, String id, String label, boolean enabled, float alpha) {
        int[] b = boxFor(id);
        boolean hot = dragging != null && dragging.equals(id);
        int border = hot ? NovaUiTheme.ACCENT_2 : (HudLayout.unlocked ? 0x88A29BFE : NovaUiTheme.GLASS_BORDER);
        int fill = hot ? 0x6600CEC9 : (HudLayout.unlocked ? 0xCC14141C : 0x99101018);
        int w = b[2] - b[0];
        int h = b[3] - b[1];
        // The top byte of each ARGB colour is read as an opacity from 0 to 1 and scaled by the
        // fade. For example 0xCC is 204 / 255 = 0.8, and at a half-faded alpha of 0.5 that becomes
        // 0.4.
        float af = ((fill >>> 24) / 255f) * alpha;
        float ab = ((border >>> 24) / 255f) * alpha;
        NovaUiTheme.fillRoundedBorder(g, b[0], b[1], w, h, 10,
                NovaUiAnim.withAlpha(fill, af), NovaUiAnim.withAlpha(border, ab));
        g.text(font, Component.literal(label), b[0] + 8, b[1] + 8, NovaUiAnim.withAlpha(0xFFFFFF, alpha), true);
        if (!enabled) {
            g.text(font, Component.literal("(off)"), b[0] + 8, b[1] + 20, NovaUiAnim.withAlpha(0x8892B0, alpha), false);
        }
    }

    /**
     * Draws nothing here, because the dim overlays are painted at the start of extractRenderState.
     */
    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
