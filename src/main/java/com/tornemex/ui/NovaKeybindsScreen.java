/*
 * Shows every entry from NovaKeybindRegistry as a scrollable row with a name and a key slot inside
 * a centred panel, and lets the user rebind them. Clicking a row's key slot stores its id in
 * listeningId. The next key press then sets, clears or cancels that binding through the registry.
 * The layout fields set in init are shared by the click, scroll and render code, which all use the
 * same 28px row pitch and list bounds. Scrolling changes targetScroll, and each frame moves scroll
 * toward it. Key slots are flagged when their displayed key matches another Horizon or game
 * keybind.
 */
package com.tornemex.ui;

import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import org.lwjgl.glfw.GLFW;

/** Modern rebind screen for Nova keybinds. */
public class NovaKeybindsScreen extends Screen {
    private final Screen parent;
    /**
     * Fetched once when the screen is built; this order is both the draw order and the hit-test
     * order.
     */
    private final List<NovaKeybindRegistry.Entry> rows = NovaKeybindRegistry.allEntries();
    /**
     * scroll is the offset actually drawn and hit-tested; targetScroll is the clamped goal that
     * input changes.
     */
    private float scroll;
    private float targetScroll;
    private float appear;
    /**
     * Null means no capture is active; otherwise it holds the id of the entry waiting for a key.
     */
    private String listeningId;

    private int listTop;
    private int listBottom;
    private int panelX;
    private int panelY;
    private int panelW;
    private int panelH;

    public NovaKeybindsScreen(Screen parent) {
        super(Component.literal("Horizon Keybinds"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        this.appear = 0f;
        // The panel is capped at 520x420 and otherwise leaves a 24px margin on each side; for
        // example, a width of 400 gives panelW 352 and panelX 24.
        this.panelW = Math.min(520, width - 48);
        this.panelH = Math.min(420, height - 48);
        this.panelX = (width - panelW) / 2;
        this.panelY = (height - panelH) / 2;
        // The 52px above the list holds the title and hint. The 44px below it holds the Done
        // button, which sits at panelH - 36 and is 28 tall.
        this.listTop = panelY + 52;
        this.listBottom = panelY + panelH - 44;

        // init can run more than once on the same screen, so old widgets are cleared to avoid
        // adding the buttons twice.
        clearWidgets();
        addRenderableWidget(NovaMenuButton.toolbar(panelX + panelW - 36, panelY + 10, 26, 26, "", "X",
                        b -> goBack())
                .withAppearDelay(0.04f));
        addRenderableWidget(NovaMenuButton.primary(panelX + panelW / 2 - 60, panelY + panelH - 36, 120, 28,
                        "Done", b -> goBack())
                .withAppearDelay(0.08f));
    }

    private void goBack() {
        // Any pending capture is dropped before leaving, so it cannot carry over if the screen is
        // reopened.
        listeningId = null;
        if (minecraft == null) {
            return;
        }
        if (parent != null) {
            minecraft.setScreen(parent);
        } else {
            minecraft.setScreen(NovaScreenHelper.safeReturn(null, minecraft));
        }
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // While capturing, every key is consumed, so Escape cancels the capture instead of closing
        // the screen. Each branch resets listeningId, so one press always ends the capture.
        if (listeningId != null) {
            if (event.key() == GLFW.GLFW_KEY_ESCAPE) {
                listeningId = null;
                return true;
            }
            if (event.key() == GLFW.GLFW_KEY_DELETE || event.key() == GLFW.GLFW_KEY_BACKSPACE) {
                NovaKeybindRegistry.clearKey(listeningId);
                listeningId = null;
                return true;
            }
            NovaKeybindRegistry.setKeyFromEvent(listeningId, event);
            listeningId = null;
            return true;
        }
        // Escape closes through goBack instead of super, so the parent screen is restored.
        if (event.key() == GLFW.GLFW_KEY_ESCAPE) {
            goBack();
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (mouseX >= panelX && mouseX <= panelX + panelW && mouseY >= listTop && mouseY <= listBottom) {
            // Each notch moves 18px, and positive scrollY lowers the offset. For example,
            // targetScroll 0 with scrollY -1 gives 18, which is then clamped to maxScroll.
            targetScroll = Mth.clamp(targetScroll - (float) scrollY * 18f, 0f, maxScroll());
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        // Widgets are tested first, so the X and Done buttons take clicks before any row can.
        if (super.mouseClicked(event, doubled)) {
            return true;
        }
        double mx = event.x();
        double my = event.y();
        int rowH = 28;
        // Uses the same start as rendering, with scroll truncated to int, so hits line up with the
        // drawn rows.
        int y = listTop - (int) scroll;
        for (NovaKeybindRegistry.Entry entry : rows) {
            // Hit rows are 26px tall, so a click in the 2px gap between rows falls through, and so
            // does one outside the list, where rows are clipped. A click on the row but left of
            // the key slot is consumed without starting a rebind.
            if (my >= y && my < y + rowH - 2 && my >= listTop && my < listBottom
                    && mx >= panelX + 14 && mx <= panelX + panelW - 14) {
                // The row starts at panelX + 14 with width panelW - 28, so the drawn slot begins
                // at panelX + panelW - 124. The clickable area therefore starts 6px to the left of
                // it.
                int slotX = panelX + panelW - 130;
                if (mx >= slotX) {
                    listeningId = entry.id();
                }
                return true;
            }
            y += rowH;
        }
        // Reached when the click lands in no row; the event is then left unhandled.
        return false;
    }

    /**
     * Content height minus viewport height, floored at 0. For example, 20 rows give 560; with
     * panelH 420 the viewport is 324, so the maximum is 236.
     */
    private float maxScroll() {
        int content = rows.size() * 28;
        int view = listBottom - listTop;
        return Math.max(0, content - view);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        float dt = NovaUiAnim.frameDt(delta);
        appear = NovaUiAnim.smooth(appear, 1f, 0.1f, dt);
        // appear is moved toward 1, and a both fades the panel and slides it up from a 14px
        // offset; a = 0.5 gives yOff 7.
        float a = NovaUiAnim.panelOpen(appear);
        int yOff = Math.round((1f - a) * 14f);

        NovaUiTheme.fillPauseDim(g, width, height);
        NovaUiTheme.fillFrostCard(g, panelX, panelY + yOff, panelW, panelH, a);

        g.text(font, NovaFonts.title("KEYBINDS"), panelX + 18, panelY + 16 + yOff,
                NovaUiAnim.withAlpha(NovaUiTheme.ACCENT, a), false);
        g.text(font, NovaFonts.text("Click a key slot, press a key - Del to unbind"), panelX + 18, panelY + 32 + yOff,
                NovaUiAnim.withAlpha(NovaUiTheme.TEXT_DIM, a), false);

        // Updated before the rows are drawn, so the next click hit-tests against this frame's
        // offset.
        scroll = NovaUiAnim.smooth(scroll, targetScroll, 0.08f, dt);
        boolean scissor = false;
        // If enabling the scissor throws, the rows draw unclipped. The flag makes sure
        // disableScissor runs only after a successful enable.
        try {
            g.enableScissor(panelX + 8, listTop, panelX + panelW - 8, listBottom);
            scissor = true;
        } catch (Throwable ignored) {
        }

        int y = listTop - (int) scroll;
        for (NovaKeybindRegistry.Entry entry : rows) {
            // Rows entirely above or below the viewport are skipped; partly visible rows are drawn
            // and clipped.
            if (y + 28 >= listTop && y <= listBottom) {
                drawRow(g, entry, panelX + 14, y, panelW - 28, mouseX, mouseY);
            }
            y += 28;
        }

        if (scissor) {
            try {
                g.disableScissor();
            } catch (Throwable ignored) {
            }
        }

        // Drawn after the scissor is released so it is not clipped. It is centred on the screen
        // horizontally and on the panel vertically.
        if (listeningId != null) {
            String label = Component.translatable(NovaKeybindRegistry.get(listeningId).translationKey()).getString();
            String msg = "Press a key for: " + label;
            int tw = font.width(msg);
            NovaUiTheme.fillRounded(g, width / 2 - tw / 2 - 12, panelY + panelH / 2 - 14, tw + 24, 28, 10,
                    0xEE1A1A24);
            g.text(font, Component.literal(msg), width / 2 - tw / 2, panelY + panelH / 2 - 5, 0xFFFFFFFF, false);
        }
        // Called last so the buttons draw above the list and the overlay.
        super.extractRenderState(g, mouseX, mouseY, delta);
    }

    private void drawRow(GuiGraphicsExtractor g, NovaKeybindRegistry.Entry entry, int x, int y, int w,
                         int mouseX, int mouseY) {
        // hot covers the key slot area, 116px from the row's right edge and 24px tall. It drives
        // both the highlight and the conflict tooltip.
        boolean hot = mouseX >= x + w - 116 && mouseX <= x + w && mouseY >= y && mouseY < y + 24;
        boolean listening = entry.id().equals(listeningId);
        int bg = (listening || hot) ? 0xCC1E1E28 : 0x99181820;
        int border = listening ? 0xFFFF9F43 : NovaUiTheme.GLASS_BORDER;
        NovaUiTheme.fillRoundedBorder(g, x, y, w, 24, 8, bg, border);

        String name = Component.translatable(entry.translationKey()).getString();
        if (entry.kind() == NovaKeybindRegistry.Kind.HOLD) {
            name = name + " (hold)";
        } else if (entry.kind() == NovaKeybindRegistry.Kind.ACTION) {
            name = name + " (action)";
        }
        g.text(font, Component.literal(name), x + 10, y + 8, 0xFFE8EAF6, false);

        KeyMapping km = NovaKeybindRegistry.mapping(entry.id());
        // The slot shows "..." while capturing and a dash when the registry has no mapping.
        // Conflict checking is skipped during capture.
        String keyLabel = listening ? "..." : (km != null ? km.getTranslatedKeyMessage().getString() : "—");
        String conflict = listening ? null : findConflict(entry.id(), km);
        if (conflict != null) {
            keyLabel = keyLabel + " \u26a0";
        }
        int kw = font.width(keyLabel);
        NovaUiTheme.fillRounded(g, x + w - 110, y + 4, 106, 16, 6,
                conflict != null ? 0xAA4A1515 : 0xAA0E0E14);
        int keyColor = conflict != null ? 0xFFFF8A80 : 0xFFCCD0E0;
        // The slot spans x + w - 110 to x + w - 4, so x + w - 57 centres the label in it.
        g.text(font, Component.literal(keyLabel), x + w - 57 - kw / 2, y + 8, keyColor, false);

        if (conflict != null && hot) {
            String tip = "Conflicts with: " + conflict;
            int tw = font.width(tip);
            // The tooltip sits 16px above the row, and its width is capped at the row width.
            NovaUiTheme.fillRounded(g, x, y - 16, Math.min(w, tw + 12), 14, 6, 0xEE2A1010);
            g.text(font, Component.literal(tip), x + 6, y - 13, 0xFFFFCDD2, false);
        }
    }

    /**
     * Returns the conflicting binding name if {@code self}'s current key matches another keybind, else null.
     */
    private String findConflict(String selfId, KeyMapping self) {
        // No mapping or no game options means there is nothing to compare, so there is no
        // conflict.
        if (self == null || minecraft == null || minecraft.options == null) {
            return null;
        }
        try {
            // Conflicts are detected by comparing displayed key labels, case-insensitively, not
            // key codes. The unbound key's label and "—" count as unbound and never conflict.
            String selfLabel = self.getTranslatedKeyMessage().getString();
            if (selfLabel == null || selfLabel.isBlank() || selfLabel.equals(InputConstants.UNKNOWN.getDisplayName().getString())
                    || selfLabel.equals("—")) {
                return null;
            }
            // compare against all Horizon keybinds
            for (NovaKeybindRegistry.Entry e : rows) {
                // Horizon entries are skipped by id here, while game keybinds are skipped by
                // identity below.
                if (e.id().equals(selfId)) {
                    continue;
                }
                KeyMapping other = NovaKeybindRegistry.mapping(e.id());
                if (other == null) {
                    continue;
                }
                try {
                    String otherLabel = other.getTranslatedKeyMessage().getString();
                    // The first match wins, and Horizon entries are checked before game keybinds,
                    // so an internal conflict is reported first.
                    if (selfLabel.equalsIgnoreCase(otherLabel)) {
                        return Component.translatable(e.translationKey()).getString();
                    }
                } catch (Throwable ignored) {
                }
            }
            // also compare against vanilla/other mod keybinds so we catch external conflicts
            for (KeyMapping km : minecraft.options.keyMappings) {
                if (km == null || km == self) {
                    continue;
                }
                try {
                    String n = km.getName();
                    // The name is translated for display; if it is null, the shared key label is
                    // shown instead.
                    if (n != null && n.startsWith("key.nova-client.")) {
                        continue; // Horizon ids already compared above
                    }
                    String otherLabel = km.getTranslatedKeyMessage().getString();
                    if (selfLabel.equalsIgnoreCase(otherLabel)) {
                        return n != null ? Component.translatable(n).getString() : otherLabel;
                    }
                } catch (Throwable ignored) {
                }
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // The dim backdrop is drawn in extractRenderState instead.
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while this screen is open.
        return false;
    }
}
