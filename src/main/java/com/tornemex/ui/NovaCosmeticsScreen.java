/*
 * Lists cosmetic choices as a scrollable column of rows inside a centred panel, and toggles the
 * clicked choice in CosmeticConfig. The slot list is built once in a fixed order. mouseClicked and
 * rendering both walk it with the same 26 px row height and the same scroll offset, so hit testing
 * matches what is drawn. A click either flips the local hide flag or sets or clears the category's
 * id, then saves the config and notifies CosmeticCloudSync. The mouse wheel sets a clamped target,
 * and each frame eases the visible offset toward it. init reloads the config and recomputes the
 * panel layout.
 */
package com.tornemex.ui;

import com.tornemex.cosmetics.CosmeticCloudSync;
import com.tornemex.cosmetics.CosmeticConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/** Cosmetics picker — equips on click and notifies cloud sync. */
public class NovaCosmeticsScreen extends Screen {
    /**
     * category selects the CosmeticConfig field, id is the value stored in it (null means none),
     * and label is the text shown on the row.
     */
    private record Slot(String category, String id, String label) {}

    private final Screen parent;
    /**
     * The eased offset, used both for drawing and for click hit testing. targetScroll is the
     * clamped goal set by the wheel.
     */
    private float scroll;
    private float targetScroll;
    /**
     * Open-animation progress from 0 to 1, reset to 0 in init.
     */
    private float appear;
    private int listTop;
    private int listBottom;
    private int panelX;
    private int panelY;
    private int panelW;
    private int panelH;
    private final List<Slot> slots = new ArrayList<>();

    public NovaCosmeticsScreen(Screen parent) {
        super(Component.literal("Cosmetics"));
        this.parent = parent;
        buildSlots();
    }

    private void buildSlots() {
        slots.clear();
        // For capes the "none" key is mapped to a null id, so that row clears the cape, the same
        // way the null ids of the other categories do.
        for (String[] c : new String[][]{
                {"none", "None"}, {"nova", "Horizon"}, {"black-hole", "Black Hole"},
                {"neon-cat", "Nyan Cat"}, {"nebula", "Nebula"}, {"cosmic", "Cosmic"},
                {"solar", "Solar Flare"}, {"void", "Void Walker"}, {"aurora", "Aurora"},
                {"ember", "Ember"}, {"ocean", "Deep Ocean"}, {"matrix", "Matrix"},
                {"midnight", "Midnight City"}, {"cherry", "Cherry"}, {"gold", "Gilded"}
        }) slots.add(new Slot("cape", "none".equals(c[0]) ? null : c[0], "Cape - " + c[1]));
        for (String[] c : new String[][]{
                {null, "None"}, {"angel", "Angel"}, {"dragon", "Dragon"},
                {"butterfly", "Butterfly"}, {"mechanical", "Mechanical"}, {"phantom", "Phantom"}
        }) slots.add(new Slot("wings", c[0], "Wings - " + c[1]));
        for (String[] c : new String[][]{
                {null, "None"}, {"crown", "Crown"}, {"wizard", "Wizard"},
                {"halo", "Halo"}, {"top_hat", "Top Hat"}, {"headphones", "Headphones"}
        }) slots.add(new Slot("hat", c[0], "Hat - " + c[1]));
        for (String[] c : new String[][]{
                {null, "None"}, {"leather", "Leather"}, {"netherite", "Netherite"},
                {"gold", "Gold"}, {"diamond", "Diamond"}, {"void", "Void"}
        }) slots.add(new Slot("gloves", c[0], "Gloves - " + c[1]));
        for (String[] c : new String[][]{
                {null, "None"}, {"leather", "Leather"}, {"iron", "Iron"},
                {"gold", "Gold"}, {"diamond", "Diamond"}, {"netherite", "Netherite"}
        }) slots.add(new Slot("boots", c[0], "Boots - " + c[1]));
        for (String[] c : new String[][]{
                {null, "None"}, {"holy", "Holy"}, {"void", "Void"}, {"electric", "Electric"},
                {"rainbow", "Rainbow"}, {"blood", "Blood"}, {"celestial", "Celestial"},
                {"nature", "Nature"}, {"frost", "Frost"}
        }) slots.add(new Slot("aura", c[0], "Aura - " + c[1]));
        // Hide-only toggle (visual only)
        slots.add(new Slot("hide", "toggle", "Hide all cosmetics (local only)"));
    }

    @Override
    protected void init() {
        appear = 0f;
        // Invalidating before loading makes every init reread the stored configuration.
        CosmeticConfig.invalidate();
        CosmeticConfig.load();
        // The panel is at most 540x440 and shrinks to leave a 20 px margin on each side in small
        // windows.
        panelW = Math.min(540, this.width - 40);
        panelH = Math.min(440, this.height - 40);
        panelX = (this.width - panelW) / 2;
        panelY = (this.height - panelH) / 2;
        // The list leaves 56 px at the top for the title and subtitle and 48 px at the bottom for
        // the Done button.
        listTop = panelY + 56;
        listBottom = panelY + panelH - 48;
        this.clearWidgets();
        this.addRenderableWidget(NovaMenuButton.toolbar(panelX + panelW - 36, panelY + 10, 26, 26, "", "X", b -> goBack())
                .withAppearDelay(0.04f));
        this.addRenderableWidget(NovaMenuButton.primary(panelX + panelW / 2 - 60, panelY + panelH - 36, 120, 28,
                "Done", b -> goBack()).withAppearDelay(0.08f));
    }

    private void goBack() {
        if (minecraft != null) {
            if (parent != null) minecraft.setScreen(parent);
            else minecraft.setScreen(NovaScreenHelper.safeReturn(null, minecraft));
        }
    }

    /**
     * Maps a category to its config field. Any other category, including "hide", gives null.
     */
    private String currentFor(String category) {
        return switch (category) {
            case "cape" -> CosmeticConfig.cape;
            case "wings" -> CosmeticConfig.wings;
            case "hat" -> CosmeticConfig.hat;
            case "gloves" -> CosmeticConfig.gloves;
            case "boots" -> CosmeticConfig.boots;
            case "aura" -> CosmeticConfig.aura;
            case "weapon" -> CosmeticConfig.weapon;
            case "particleTrail" -> CosmeticConfig.particleTrail;
            default -> null;
        };
    }

    private void equip(String category, String id) {
        if ("hide".equals(category)) {
            // The hide toggle only saves locally and returns before the cloud notification,
            // matching its "local only" label.
            CosmeticConfig.hideCosmetics = !CosmeticConfig.hideCosmetics;
            CosmeticConfig.save();
            return;
        }
        String cur = currentFor(category);
        // Clicking the item already equipped unequips it. For example, the cape "nebula" clicked
        // while the cape is "nebula" sets it to null. A None row has a null id and always sets
        // null.
        String next = id == null ? null : (id.equals(cur) ? null : id);
        switch (category) {
            case "cape" -> CosmeticConfig.cape = next;
            case "wings" -> CosmeticConfig.wings = next;
            case "hat" -> CosmeticConfig.hat = next;
            case "gloves" -> CosmeticConfig.gloves = next;
            case "boots" -> CosmeticConfig.boots = next;
            case "aura" -> CosmeticConfig.aura = next;
            case "weapon" -> CosmeticConfig.weapon = next;
            case "particleTrail" -> CosmeticConfig.particleTrail = next;
            default -> {}
        }
        CosmeticConfig.save();
        // A failure in the sync notification is swallowed, and the local change has already been
        // saved.
        try { CosmeticCloudSync.onCosmeticsChanged(); } catch (Throwable ignored) {}
    }

    private boolean isSelected(Slot s) {
        if ("hide".equals(s.category)) return CosmeticConfig.hideCosmetics;
        String cur = currentFor(s.category);
        // A None row counts as selected when its category's field is null.
        if (s.id == null) return cur == null;
        return s.id.equals(cur);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Only wheel input over the list area scrolls the list. Elsewhere it goes to the default
        // handling.
        if (mouseX >= panelX && mouseX <= panelX + panelW
                && mouseY >= listTop && mouseY <= listBottom) {
            // Each wheel step moves 20 px. Positive scrollY lowers the offset, which moves the
            // list toward its top.
            targetScroll = Mth.clamp(targetScroll - (float) scrollY * 20f, 0f, maxScroll());
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        // Widgets get the click first, so the X and Done buttons are not taken over by rows
        // underneath.
        if (super.mouseClicked(event, doubled)) return true;
        double mx = event.x();
        double my = event.y();
        int rowH = 26;
        int y = listTop - (int) scroll;
        for (Slot s : slots) {
            // The row hit area leaves out the 2 px gap at the bottom of each row. The point must
            // also be inside the visible list, so rows scrolled under the header do not react.
            if (my >= y && my < y + rowH - 2 && mx >= panelX + 14 && mx <= panelX + panelW - 14
                    && my >= listTop && my <= listBottom) {
                equip(s.category, s.id);
                return true;
            }
            y += rowH;
        }
        return false;
    }

    /**
     * With 49 slots the content is 1274 px. For a full 440 px panel the view is 336 px, so the
     * maximum scroll is 938.
     */
    private float maxScroll() {
        int rowH = 26;
        int content = slots.size() * rowH;
        int view = listBottom - listTop;
        return Math.max(0, content - view);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        float dt = NovaUiAnim.frameDt(delta);
        appear = NovaUiAnim.smooth(appear, 1f, 0.10f, dt);
        float a = NovaUiAnim.panelOpen(appear);
        // While the panel opens it slides up from 14 px below its resting place.
        int yOff = Math.round((1f - a) * 14f);

        NovaUiTheme.fillPauseDim(graphics, this.width, this.height);
        NovaUiTheme.fillFrostCard(graphics, panelX, panelY + yOff, panelW, panelH, a);

        graphics.text(this.font, NovaFonts.title("COSMETICS"),
                panelX + 18, panelY + 14 + yOff, NovaUiAnim.withAlpha(NovaUiTheme.ACCENT, a), false);
        graphics.text(this.font, NovaFonts.text("Click to equip - hides only for you when toggled"),
                panelX + 18, panelY + 32 + yOff, NovaUiAnim.withAlpha(NovaUiTheme.TEXT_DIM, a), false);

        // Easing happens here, once per frame, so clicks use the offset that was last drawn.
        scroll = NovaUiAnim.smooth(scroll, targetScroll, 0.08f, dt);
        boolean scissor = false;
        // Clips the rows to the list area. If enabling the clip throws, rows draw unclipped and
        // disableScissor is skipped.
        try {
            graphics.enableScissor(panelX + 8, listTop, panelX + panelW - 8, listBottom);
            scissor = true;
        } catch (Throwable ignored) {}

        int rowH = 26;
        int y = listTop - (int) scroll;
        for (Slot s : slots) {
            // Rows fully outside the view are not drawn, but y still advances so the rows after
            // them stay in the right place.
            if (y + rowH < listTop || y > listBottom) {
                y += rowH;
                continue;
            }
            boolean hot = mouseX >= panelX + 14 && mouseX <= panelX + panelW - 14
                    && mouseY >= y && mouseY < y + rowH - 2;
            boolean sel = isSelected(s);
            // Hovered or selected rows get a brighter fill, and only selected rows get the accent
            // border.
            NovaUiTheme.fillRoundedBorder(graphics, panelX + 14, y, panelW - 28, rowH - 2, 8,
                    hot || sel ? 0xCC1E1E28 : 0x99181820,
                    sel ? NovaUiTheme.ACCENT : NovaUiTheme.GLASS_BORDER);
            int color = sel ? 0xFF7DF9FF : 0xFFE8EAF6;
            graphics.text(this.font, NovaFonts.text(s.label), panelX + 24, y + 8, color, false);
            if (sel) {
                graphics.text(this.font, NovaFonts.text("*"), panelX + panelW - 36, y + 8, 0xFF7DF9FF, false);
            }
            y += rowH;
        }
        if (scissor) {
            try {
                graphics.disableScissor();
            } catch (Throwable ignored) {}
        }

        // Drawn after the list so the buttons appear on top of the rows.
        super.extractRenderState(graphics, mouseX, mouseY, delta);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    }

    /**
     * The game keeps running while this screen is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
