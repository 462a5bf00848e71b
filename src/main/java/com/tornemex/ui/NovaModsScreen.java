/*
 * Builds a full-screen mod menu: a centered panel with category tabs, scale and favorites buttons,
 * a search field, a scrolling grid of mod cards and footer shortcuts. rebuild lays out the panel
 * and every widget from the current category, query and favorites filter, while rebuildCardsOnly
 * regenerates just the card grid, which lets the search field keep its focus while typing.
 * Scrolling is state shared by scroll, targetScroll and scrollVel: the mouse wheel adds velocity,
 * integrateScroll advances it once per frame inside extractRenderState, and applyScrollToCards
 * moves each card and sets its visible and active flags. Cards are drawn in their own clipped pass
 * and hidden around the default widget pass, so they do not paint over the header and footer. Card
 * clicks flip flags in FeatureConfig, toggle favorites in NovaUiPrefs, or open settings screens.
 */
package com.tornemex.ui;

import com.tornemex.features.FeatureConfig;
import com.tornemex.features.NovaUiPrefs;
import com.tornemex.features.WaypointManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import org.lwjgl.glfw.GLFW;

/**
 * Filter, query and scroll state live on the instance, so when init runs again on the same screen
 * (resize, or coming back from a child screen that was given this instance as its parent) the
 * user's view is kept.
 */
public class NovaModsScreen extends Screen {

    /**
     * Filter tabs, created in declaration order. ALL turns off category filtering in
     * rebuildCardsOnly, and the label is both the tab text and the basis of its width.
     */
    private enum Category {
        ALL("ALL"),
        NEW("NEW"),
        HUD("HUD"),
        PVP("PVP");

        final String label;

        Category(String label) {
            this.label = label;
        }
    }

    /**
     * key is the id used by FeatureConfig, NovaUiPrefs favorites and ModIcons, and search also
     * matches it. name is the card title and the other search text. hasSettings only decides
     * whether the gear glyph is dimmed; gear click routing in ModCard.onClick goes by key.
     */
    private record ModDef(String key, String name, Category cat, boolean hasSettings) {
    }

    /**
     * Array order is card order. The grid index counts only entries that pass the filters, so
     * filtered-out entries leave no gaps.
     */
    private static final ModDef[] MODS = {
            new ModDef("hitColor", "HIT COLOR", Category.PVP, true),
            new ModDef("customCrosshair", "CUSTOM CROSSHAIR", Category.PVP, true),
            new ModDef("fullbright", "BRIGHTNESS", Category.NEW, false),
            new ModDef("zoom", "ZOOM (hold C)", Category.NEW, false),
            new ModDef("fogCustomizer", "FOG", Category.NEW, true),
            new ModDef("blockOutline", "BLOCK OUTLINE", Category.NEW, true),
            new ModDef("waypoints", "WAYPOINTS", Category.HUD, true),
            new ModDef("motionBlur", "MOTION BLUR", Category.NEW, true),
            new ModDef("perspective", "PERSPECTIVE", Category.NEW, false),
            new ModDef("hitboxes", "HITBOXES", Category.PVP, false),
            new ModDef("minimap", "MINIMAP", Category.HUD, true),
            new ModDef("fps", "FPS", Category.HUD, true),
            new ModDef("coordinates", "COORDINATES", Category.HUD, true),
            new ModDef("keystrokes", "KEYSTROKES", Category.HUD, true),
            new ModDef("cps", "CPS", Category.PVP, true),
            new ModDef("oreHighlighter", "ORE HIGHLIGHT", Category.NEW, true),
            new ModDef("freeLook", "FREE LOOK", Category.NEW, false),
            new ModDef("scoreboard", "SCOREBOARD", Category.HUD, true),
            new ModDef("potionHud", "POTION EFFECTS", Category.HUD, false),
            new ModDef("armorHud", "ARMOR STATUS", Category.HUD, false),
            new ModDef("pingDisplay", "PING", Category.HUD, false),
            new ModDef("timeDisplay", "PLAYTIME", Category.HUD, false),
            new ModDef("directionHud", "DIRECTION", Category.HUD, false),
            new ModDef("lowFire", "LOW FIRE", Category.PVP, false),
            new ModDef("noHurtCam", "NO HURT CAM", Category.PVP, false),
            new ModDef("staticFov", "STATIC FOV", Category.PVP, false),
            new ModDef("toggleSprint", "TOGGLE SPRINT", Category.PVP, false),
            new ModDef("toggleSneak", "TOGGLE SNEAK", Category.PVP, false),
            new ModDef("autoGG", "AUTO GG", Category.PVP, false),
            new ModDef("chatMentions", "CHAT MENTIONS", Category.HUD, false),
            new ModDef("itemPhysics", "ITEM PHYSICS", Category.NEW, false),
            new ModDef("particleMultiplier", "PARTICLES+", Category.NEW, true),
            new ModDef("fpsBoost", "FPS BOOST", Category.NEW, true),
    };

    /**
     * Heights reserved below and above the scrolling area: contentBottom = panelY + panelH -
     * FOOTER_H and contentTop = panelY + HEADER_H.
     */
    private static final int FOOTER_H = 48;
    private static final int HEADER_H = 82;

    private final Screen parent;
    private final NovaSpaceBackground spaceBg = new NovaSpaceBackground();
    private Category category = Category.ALL;
    private String query = "";
    private boolean favoritesOnly;
    /**
     * Current offset in pixels, subtracted from each card's base Y.
     */
    private float scroll;
    /**
     * Where smoothing carries scroll once momentum has died out.
     */
    private float targetScroll;
    /**
     * Momentum in pixels per frame, added to scroll by integrateScroll.
     */
    private float scrollVel;
    /**
     * Grows by 0.05 per tick and drives the corner watermark.
     */
    private float age;
    /**
     * Rises by 0.09 per tick up to 1, so the panel fade and slide-in take about 12 ticks.
     */
    private float appear;
    private int contentTop;
    private int contentBottom;
    private int panelX;
    private int panelY;
    private int panelW;
    private int panelH;
    private EditBox searchBox;
    private final List<ModCard> cards = new ArrayList<>();
    /**
     * Blocks re-entrant rebuilds, and makes the search responder ignore callbacks fired while the
     * layout is being built.
     */
    private boolean rebuilding;
    private boolean openedOnce;
    /**
     * Bumped on every filter change and handed to each new card.
     */
    private int cardGen;

    public NovaModsScreen(Screen parent) {
        super(Component.literal("Mod Menu"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Prefs are loaded before layout because menuScale and favorites feed rebuildCardsOnly.
        NovaUiPrefs.load();
        // Only the first init resets scroll, query, favorites filter and entrance animation; later
        // inits keep them.
        if (!openedOnce) {
            this.scroll = 0f;
            this.targetScroll = 0f;
            this.scrollVel = 0f;
            this.query = "";
            this.favoritesOnly = false;
            this.openedOnce = true;
            this.appear = 0f;
            this.age = 0f;
        }
        rebuild();
    }

    @Override
    protected void repositionElements() {
        // A resize can change the column count and so shrink maxScroll, which is why the offset is
        // clamped and reapplied after the rebuild.
        rebuild();
        clampScroll();
        applyScrollToCards();
    }

    private void rebuild() {
        if (rebuilding) {
            return;
        }
        rebuilding = true;
        try {
            rebuildInner();
        } finally {
            rebuilding = false;
        }
    }

    private void rebuildInner() {
        // Everything is rebuilt from scratch. searchBox is set to null so the render pass skips
        // its frame if layout stops early.
        this.clearWidgets();
        this.cards.clear();
        this.searchBox = null;

        // A zero panel size marks the screen as not laid out; rebuildCardsOnly, mouseClicked and
        // extractRenderState all check it.
        if (!NovaScreenHelper.canLayout(this)) {
            this.panelH = 0;
            this.panelW = 0;
            return;
        }

        // The panel is the screen minus margins, clamped to 360..900 wide and 320..560 tall. For
        // an 854x480 screen it is 818x448 at (18,16). On screens narrower than 396 it stays 360
        // wide and panelX goes negative.
        this.panelW = Math.min(900, Math.max(360, this.width - 36));
        this.panelH = Math.min(560, Math.max(320, this.height - 32));
        this.panelX = (this.width - this.panelW) / 2;
        this.panelY = (this.height - this.panelH) / 2;

        // For that 448-tall panel at y 16, the card area spans 98..416, a 318 px view.
        this.contentTop = this.panelY + HEADER_H;
        this.contentBottom = this.panelY + this.panelH - FOOTER_H;

        this.addRenderableWidget(new SoftIconButton(this.panelX + this.panelW - 38, this.panelY + 12, 26, 26, "X",
                0xFFE17055, b -> goBack()));

        // Tabs go left to right, each at least 52 wide or label width plus 24, with 8 px between
        // them.
        int tabX = this.panelX + 18;
        int tabY = this.panelY + 50;
        for (Category c : Category.values()) {
            int tw = Math.max(52, 24 + this.font.width(c.label));
            boolean selected = this.category == c;
            this.addRenderableWidget(new SoftTabButton(tabX, tabY, tw, 24, c.label, selected, b -> {
                // Clicking the tab that is already selected does nothing, so the scroll position
                // is kept.
                if (this.category == c) {
                    return;
                }
                // The whole layout is rebuilt, not just the cards, because the footer buttons
                // depend on the category and each tab's selected flag is fixed when it is created.
                this.category = c;
                this.targetScroll = 0f;
                this.scrollVel = 0f;
                this.cardGen++;
                rebuild();
            }));
            tabX += tw + 8;
        }

        // Each scale button changes menuScale by 0.05 and rebuilds. rebuildCardsOnly clamps the
        // scale it uses to 0.75..1.35.
        this.addRenderableWidget(new SoftIconButton(this.panelX + this.panelW - 200, tabY - 1, 24, 24, "−",
                NovaUiTheme.TEXT_DIM, b -> {
            NovaUiPrefs.bumpMenuScale(-0.05f);
            rebuild();
        }));
        this.addRenderableWidget(new SoftIconButton(this.panelX + this.panelW - 172, tabY - 1, 24, 24, "+",
                NovaUiTheme.TEXT_DIM, b -> {
            NovaUiPrefs.bumpMenuScale(0.05f);
            rebuild();
        }));
        // The glyph and color show favoritesOnly at build time, so the toggle rebuilds to redraw
        // the button.
        this.addRenderableWidget(new SoftIconButton(this.panelX + this.panelW - 142, tabY - 1, 24, 24,
                favoritesOnly ? "♥" : "♡", favoritesOnly ? NovaUiTheme.FEATHER_ORANGE : NovaUiTheme.TEXT_DIM, b -> {
            favoritesOnly = !favoritesOnly;
            targetScroll = 0f;
            scrollVel = 0f;
            cardGen++;
            rebuild();
        }));

        // The field is 72 px wide and drawn without a border; its rounded frame is painted in
        // extractRenderState.
        this.searchBox = new EditBox(this.font, this.panelX + this.panelW - 108, tabY - 1, 72, 24,
                Component.literal("Search"));
        this.searchBox.setHint(Component.literal("Search"));
        this.searchBox.setMaxLength(32);
        this.searchBox.setBordered(false);
        this.searchBox.setTextColor(0xFFE8EAF6);
        // Restores the query into the new box. Any responder callback from this call is a no-op,
        // because rebuilding is still true.
        this.searchBox.setValue(query);
        this.searchBox.setResponder(s -> {
            if (rebuilding) {
                return;
            }
            // A null value counts as empty. Unchanged text, such as a cursor move, skips the work.
            String next = s == null ? "" : s;
            if (next.equals(query)) {
                return;
            }
            query = next;
            targetScroll = 0f;
            scrollVel = 0f;
            cardGen++;
            // Only the cards are replaced, so the edit box keeps its focus and cursor.
            rebuildCardsOnly();
            clampScroll();
            applyScrollToCards();
        });
        this.addRenderableWidget(this.searchBox);

        // The cards are built after the header widgets, so they come after them in the screen's
        // widget list.
        rebuildCardsOnly();
        clampScroll();
        applyScrollToCards();

        // The footer row sits 36 px above the panel bottom, inside the 48 px FOOTER_H band.
        int footerY = this.panelY + this.panelH - 36;
        this.addRenderableWidget(NovaMenuButton.toolbar(this.panelX + this.panelW - 148, footerY, 124, 26,
                "⌨", "Keybinds", b -> {
                    if (this.minecraft != null) {
                        this.minecraft.setScreen(new NovaKeybindsScreen(this));
                    }
                }).withAppearDelay(0.04f));
        // HUD tools appear only on the ALL and HUD tabs.
        if (category == Category.ALL || category == Category.HUD) {
            this.addRenderableWidget(NovaMenuButton.toolbar(this.panelX + 18, footerY, 132, 26, "⤢",
                    "Customize HUD", b -> {
                        if (this.minecraft != null) {
                            this.minecraft.setScreen(new NovaHudEditScreen(this));
                        }
                    }).withAppearDelay(0.08f));
            // The name comes from the current waypoint count: with 2 waypoints the new one is
            // "Waypoint 3".
            this.addRenderableWidget(NovaMenuButton.toolbar(this.panelX + 158, footerY, 112, 26, "+", "Add WP",
                    b -> WaypointManager.addAtPlayer("Waypoint " + (WaypointManager.all().size() + 1)))
                    .withAppearDelay(0.12f));
            this.addRenderableWidget(NovaMenuButton.toolbar(this.panelX + 278, footerY, 112, 26, "−", "Clear WP",
                    b -> WaypointManager.clear()).withAppearDelay(0.16f));
        }
    }

    /**
     * Replaces the card widgets from the current filters. Panel geometry from rebuildInner must
     * already be set.
     */
    private void rebuildCardsOnly() {
        for (ModCard c : new ArrayList<>(cards)) {
            this.removeWidget(c);
        }
        cards.clear();
        if (panelW <= 0 || panelH <= 0) {
            return;
        }

        // 4 columns at 800 px or wider, 3 at 580 or wider, otherwise 2.
        int cols = panelW >= 800 ? 4 : (panelW >= 580 ? 3 : 2);
        // Worked numbers for panelW 818 at scale 1: 4 columns, gap 12, usable 818 - 36 - 36 = 746,
        // cardW 186, cardH 128. At scale 0.75 the gap floors at 10 and the height at 108.
        float uiScale = Mth.clamp(NovaUiPrefs.menuScale, 0.75f, 1.35f);
        int gap = Math.max(10, Math.round(12 * uiScale));
        int sidePad = 18;
        int usable = panelW - sidePad * 2 - gap * (cols - 1);
        // A panel too narrow for the columns leaves the grid empty.
        if (usable < 80) {
            return;
        }
        int cardW = usable / cols;
        int cardH = Math.max(108, Math.round(128 * uiScale));
        int i = 0;
        // The query is trimmed and lowercased with the root locale, then matched as a substring of
        // the lowercased name or key. "fps" matches both FPS and FPS BOOST, and "cross" matches
        // CUSTOM CROSSHAIR.
        String q = query.trim().toLowerCase(Locale.ROOT);
        for (ModDef def : MODS) {
            if (category != Category.ALL && def.cat != category) {
                continue;
            }
            if (favoritesOnly && !NovaUiPrefs.isFavorite(def.key)) {
                continue;
            }
            if (!q.isEmpty()
                    && !def.name.toLowerCase(Locale.ROOT).contains(q)
                    && !def.key.toLowerCase(Locale.ROOT).contains(q)) {
                continue;
            }
            // Row-major placement: with 4 columns, index 5 lands at col 1, row 1, i.e. x = panelX
            // + 18 + 198 and y = contentTop + 8 + 140 for 186x128 cards and a 12 px gap.
            int col = i % cols;
            int row = i / cols;
            int cx = this.panelX + sidePad + col * (cardW + gap);
            int cy = this.contentTop + 8 + row * (cardH + gap);
            ModCard card = new ModCard(cx, cy, cardW, cardH, def, i, cardGen);
            cards.add(card);
            this.addRenderableWidget(card);
            i++;
        }
    }

    /**
     * Keeps both the eased target and the current offset within 0..maxScroll.
     */
    private void clampScroll() {
        float max = maxScroll();
        targetScroll = Mth.clamp(targetScroll, 0f, max);
        scroll = Mth.clamp(scroll, 0f, max);
    }

    /**
     * Moves every card to its base Y minus scroll and recomputes which cards are drawn and
     * clickable.
     */
    private void applyScrollToCards() {
        for (ModCard card : cards) {
            card.applyScroll(scroll, contentTop, contentBottom);
        }
    }

    /**
     * Cards are extracted in the custom scroll/scissor pass. Keep Screen's
     * default widget pass from drawing them over the fixed panel chrome.
     */
    private void setCardsInDefaultPass(boolean inPass) {
        // Passing false hides and deactivates every card. Passing true restores the flags by
        // recomputing them from the scroll position.
        for (ModCard card : cards) {
            if (!inPass) {
                card.visible = false;
                card.active = false;
            }
        }
        if (inPass) {
            applyScrollToCards();
        }
    }

    /**
     * With no parent, or with itself as parent, the helper picks a screen. A parent that is
     * another mods menu is replaced by the pause or title screen, depending on whether a world is
     * loaded, so menus do not chain back into each other.
     */
    private void goBack() {
        if (minecraft == null) {
            return;
        }
        Screen back = parent;
        if (back == null || back == this) {
            back = NovaScreenHelper.safeReturn(null, minecraft);
        } else if (back instanceof NovaModsScreen) {
            back = minecraft.level != null ? new NovaPauseScreen() : new NovaTitleScreen();
        }
        minecraft.setScreen(back);
    }

    @Override
    public void onClose() {
        goBack();
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // The helper may swallow repeated Escape presses before the menu closes.
        if (event.key() == GLFW.GLFW_KEY_ESCAPE) {
            // While the helper reports repeated presses, Escape is consumed without closing.
            if (NovaScreenHelper.consumeTitleEscSpam()) {
                return true;
            }
            goBack();
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Wheel events outside the card area are left for other handlers.
        if (mouseX < panelX || mouseX > panelX + panelW || mouseY < contentTop || mouseY > contentBottom) {
            return false;
        }
        float max = maxScroll();
        // Nothing to scroll, but the event is still consumed.
        if (max <= 0.5f) {
            return true;
        }
        // Each notch adds 28 px of velocity, with down as positive, and the target is projected
        // 2.2 frames ahead. One notch down from rest gives scrollVel 28 and a target of 61.6,
        // clamped to max.
        float impulse = (float) -scrollY * 28f;
        scrollVel += impulse;
        targetScroll = Mth.clamp(scroll + scrollVel * 2.2f, 0f, max);
        return true;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mx = event.x();
        double my = event.y();
        // A click outside a laid-out panel closes the menu.
        if (panelW > 0 && (mx < panelX || mx > panelX + panelW || my < panelY || my > panelY + panelH)) {
            goBack();
            return true;
        }
        // Card positions are refreshed before dispatch so hit areas match where the cards were
        // drawn.
        if (my >= contentTop && my <= contentBottom) {
            applyScrollToCards();
        }
        return super.mouseClicked(event, doubleClick);
    }

    /**
     * The last card is the lowest because cards are added row by row. With all 33 mods in 4
     * columns the last is index 32 on row 8: its bottom relative to contentTop is 8 + 1120 + 128 +
     * 14 padding = 1270, and minus a 318 px view that gives 952.
     */
    private float maxScroll() {
        if (cards.isEmpty()) {
            return 0f;
        }
        ModCard last = cards.get(cards.size() - 1);
        float bottom = last.getBaseY() + last.getHeight() - contentTop + 14;
        float view = contentBottom - contentTop;
        return Math.max(0f, bottom - view);
    }

    @Override
    public void tick() {
        age += 0.05f;
        appear = Math.min(1f, appear + 0.09f);
        for (ModCard card : cards) {
            card.tickAnim(0.05f);
        }
    }

    /**
     * Two modes: momentum, where velocity moves scroll and decays, and easing toward targetScroll
     * once velocity is small.
     */
    private void integrateScroll(float dt) {
        float max = maxScroll();
        // When there is nothing to scroll, all scroll state is zeroed and the cards are reset to
        // their base positions.
        if (max <= 0.001f) {
            scroll = 0f;
            targetScroll = 0f;
            scrollVel = 0f;
            applyScrollToCards();
            return;
        }

        // Friction is exp(-4.2·dt), about 0.81 per frame at dt 0.05. Velocity under 0.04 stops.
        // The target follows scroll so easing does not pull back once momentum ends.
        if (Math.abs(scrollVel) > 0.02f) {
            scroll += scrollVel;
            float friction = (float) Math.exp(-4.2 * dt);
            scrollVel *= friction;
            if (Math.abs(scrollVel) < 0.04f) {
                scrollVel = 0f;
            }
            targetScroll = scroll;
        } else {
            // Easing snaps to the target once within 0.15 px, so it does not creep forever.
            scroll = NovaUiAnim.smooth(scroll, targetScroll, 0.07f, dt);
            if (Math.abs(targetScroll - scroll) < 0.15f) {
                scroll = targetScroll;
            }
        }

        // Overshoot is eased back toward the edge, velocity is halved, and the offset snaps within
        // 0.3 px. The clamps that follow hold the result within 0..max in any case.
        if (scroll < 0f) {
            scroll = NovaUiAnim.smooth(scroll, 0f, 0.04f, dt);
            scrollVel *= 0.5f;
            if (scroll > -0.3f) {
                scroll = 0f;
                scrollVel = 0f;
            }
        } else if (scroll > max) {
            scroll = NovaUiAnim.smooth(scroll, max, 0.04f, dt);
            scrollVel *= 0.5f;
            if (scroll < max + 0.3f) {
                scroll = max;
                scrollVel = 0f;
            }
        }

        targetScroll = Mth.clamp(targetScroll, 0f, max);
        scroll = Mth.clamp(scroll, 0f, max);
        applyScrollToCards();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // Before layout only the default screen rendering runs.
        if (panelW <= 0 || panelH <= 0) {
            super.extractRenderState(graphics, mouseX, mouseY, delta);
            return;
        }
        // The panel fades in and slides up from 16 px below as appear goes from 0 to 1.
        float a = NovaUiAnim.easeOutQuint(Mth.clamp(appear, 0f, 1f));
        int yOff = Math.round((1f - a) * 16f);

        // If the animated background throws, a flat translucent fill is drawn instead.
        try {
            spaceBg.render(graphics, this.width, this.height);
        } catch (Throwable ignored) {
            graphics.fill(0, 0, this.width, this.height, 0xC0101018);
        }
        NovaUiTheme.fillPauseDim(graphics, this.width, this.height);
        graphics.fill(0, 0, this.width, this.height,
                NovaUiAnim.withAlpha(0x101018, 0.35f * a));

        NovaUiTheme.fillFrostCard(graphics, this.panelX, this.panelY + yOff, this.panelW, this.panelH, a * 0.98f);
        NovaUiTheme.fillRounded(graphics, panelX - 1, panelY + yOff - 1, panelW + 2, panelH + 2, 20,
                NovaUiAnim.withAlpha(0xA29BFE, 0.08f * a));

        // The frame step is delta·0.05, clamped to 0.004..0.05: delta 1 gives 0.05 and delta 0.2
        // gives 0.01.
        float dt = Math.min(0.05f, Math.max(0.004f, delta * 0.05f));
        // Scroll is advanced before the cards are drawn, so this frame uses the new positions.
        integrateScroll(dt);

        for (ModCard card : cards) {
            card.tickAnim(dt);
        }

        float max = maxScroll();

        // Clips card drawing to the content band. If clipping can't be turned on, the opaque
        // header and footer fills drawn next still cover the overflow.
        boolean scissored = tryEnableScissor(graphics, panelX + 8, contentTop + yOff, panelX + panelW - 8,
                contentBottom + yOff);
        for (ModCard card : cards) {
            // Only cards that overlap the band are drawn.
            if (card.intersectsViewport(contentTop + yOff, contentBottom + yOff)) {
                card.renderInViewport(graphics, mouseX, mouseY, delta, a, yOff);
            }
        }
        if (scissored) {
            tryDisableScissor(graphics);
        }

        // Header and footer backdrops are painted after the cards so they cover cards partly
        // scrolled out of the band.
        graphics.fill(panelX + 4, panelY + yOff + 4, panelX + panelW - 4, contentTop + yOff,
                NovaUiAnim.withAlpha(0x12121A, 0.96f * a));
        graphics.fill(panelX + 4, contentBottom + yOff, panelX + panelW - 4, panelY + panelH + yOff - 4,
                NovaUiAnim.withAlpha(0x12121A, 0.96f * a));

        NovaUiTheme.fillRounded(graphics, panelX + 10, panelY + yOff + 4, panelW - 20, 2, 1,
                NovaUiAnim.withAlpha(0xFFFFFF, 0.12f * a));

        int chipX = panelX + 16;
        int chipY = panelY + 12 + yOff;
        NovaUiTheme.fillRoundedBorder(graphics, chipX, chipY, 118, 24, 12,
                NovaUiAnim.withAlpha(0x1E1E28, 0.92f * a),
                NovaUiAnim.withAlpha(NovaUiTheme.FEATHER_ORANGE, 0.85f * a));
        graphics.text(this.font, NovaFonts.title("NOVA MODS"), chipX + 14, chipY + 8,
                NovaUiAnim.withAlpha(NovaUiTheme.FEATHER_ORANGE, a), false);

        graphics.fill(panelX + 16, panelY + 76 + yOff, panelX + panelW - 16, panelY + 77 + yOff,
                NovaUiAnim.withAlpha(0xFFFFFF, 0.12f * a));

        // 14 px gradients soften the top and bottom edges of the scrolling area.
        graphics.fillGradient(panelX + 8, contentTop + yOff, panelX + panelW - 8, contentTop + yOff + 14,
                NovaUiAnim.withAlpha(0x12121A, 0.85f * a), 0x12121A);
        graphics.fillGradient(panelX + 8, contentBottom + yOff - 14, panelX + panelW - 8, contentBottom + yOff,
                0x12121A, NovaUiAnim.withAlpha(0x12121A, 0.85f * a));

        if (searchBox != null) {
            NovaUiTheme.fillRoundedBorder(graphics, searchBox.getX() - 4, searchBox.getY() - 3 + yOff,
                    searchBox.getWidth() + 10, searchBox.getHeight() + 6, 10,
                    NovaUiAnim.withAlpha(0x181820, 0.9f * a),
                    NovaUiAnim.withAlpha(0xFFFFFF, 0.12f * a));
        }

        // The scrollbar appears only with more than 1 px to scroll. The thumb takes
        // view/(max+view) of the track, at least 22 px: with max 952, view 318 and a 306 px track
        // it is 76 px, placed by scroll/max.
        if (max > 1f) {
            int trackX = panelX + panelW - 12;
            int trackY = contentTop + 6 + yOff;
            int trackH = contentBottom - contentTop - 12;
            NovaUiTheme.fillRounded(graphics, trackX, trackY, 4, trackH, 2,
                    NovaUiAnim.withAlpha(0xFFFFFF, 0.08f * a));
            float view = contentBottom - contentTop;
            int thumbH = Math.max(22, (int) (trackH * (view / (max + view))));
            float t = max <= 0.001f ? 0f : scroll / max;
            int thumbY = trackY + Math.round((trackH - thumbH) * t);
            NovaUiTheme.fillRounded(graphics, trackX, thumbY, 4, thumbH, 2,
                    NovaUiAnim.withAlpha(0xA29BFE, 0.55f * a));
            NovaUiTheme.fillRounded(graphics, trackX, thumbY, 4, 2, 1,
                    NovaUiAnim.withAlpha(0xFFFFFF, 0.2f * a));
        }

        // The default pass draws the tabs, buttons and search box. Cards are hidden for that pass
        // and their state is restored afterwards.
        setCardsInDefaultPass(false);
        super.extractRenderState(graphics, mouseX, mouseY, delta);
        setCardsInDefaultPass(true);
        NovaBrand.drawCornerWatermark(graphics, this.font, this.width, this.height, age);
    }

    /**
     * Returns whether clipping is active, so disabling it is paired only with a successful enable.
     */
    private static boolean tryEnableScissor(GuiGraphicsExtractor g, int x1, int y1, int x2, int y2) {
        try {
            g.enableScissor(x1, y1, x2, y2);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    private static void tryDisableScissor(GuiGraphicsExtractor g) {
        try {
            g.disableScissor();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Left empty because extractRenderState paints the whole background itself.
     */
    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
    }

    /**
     * Category tab drawn as a text label with a soft pill and an underline. The selected flag is
     * fixed; switching tabs builds new buttons, so selectAnim starts at its end value.
     */
    private static class SoftTabButton extends Button {
        private final boolean selected;
        private float hoverAnim;
        private float selectAnim;

        SoftTabButton(int x, int y, int w, int h, String label, boolean selected, OnPress onPress) {
            super(x, y, w, h, Component.literal(label), onPress, DEFAULT_NARRATION);
            this.selected = selected;
            this.selectAnim = selected ? 1f : 0f;
        }

        @Override
        protected void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
            float dt = Math.min(0.05f, Math.max(0.004f, delta * 0.05f));
            // The hover glow is held at 1 while the tab is hovered or selected.
            hoverAnim = NovaUiAnim.smooth(hoverAnim, !this.isHovered() && !selected ? 0f : 1f, 0.06f, dt);
            selectAnim = NovaUiAnim.smooth(selectAnim, selected ? 1f : 0f, 0.08f, dt);

            Font font = Minecraft.getInstance().font;
            Component msg = this.getMessage();
            int tw = font.width(msg);

            if (hoverAnim > 0.02f || selectAnim > 0.02f) {
                // The pill uses the stronger of hover and selection, with selection weighted
                // higher.
                float pillA = Math.max(hoverAnim * 0.35f, selectAnim * 0.55f);
                NovaUiTheme.fillRounded(g, getX(), getY() + 1, getWidth(), getHeight() - 2, 10,
                        NovaUiAnim.withAlpha(selected ? 0xFF9F43 : 0xA29BFE, pillA * 0.22f));
            }

            int idle = 0xFF8892B0;
            int hot = selected ? NovaUiTheme.FEATHER_ORANGE : 0xFFE8EAF6;
            int color = NovaUiAnim.lerpColor(idle, hot, Math.max(hoverAnim, selectAnim));
            g.text(font, msg, getX() + (getWidth() - tw) / 2, getY() + 7, color, false);

            if (selectAnim > 0.02f) {
                // The underline grows from the center to the full width minus 10 px as selectAnim
                // reaches 1.
                int uw = Math.round((getWidth() - 10) * selectAnim);
                int ux = getX() + (getWidth() - uw) / 2;
                int uy = getY() + getHeight() - 3;
                g.fill(ux, uy, ux + uw, uy + 2,
                        NovaUiAnim.withAlpha(NovaUiTheme.FEATHER_ORANGE, selectAnim));
            }
        }
    }

    /**
     * Glyph-only rounded button. Its accent color shifts 35% toward white on hover.
     */
    private static class SoftIconButton extends Button {
        private final String glyph;
        private final int accent;
        private float hoverAnim;

        SoftIconButton(int x, int y, int w, int h, String glyph, int accent, OnPress onPress) {
            super(x, y, w, h, Component.literal(glyph), onPress, DEFAULT_NARRATION);
            this.glyph = glyph;
            this.accent = accent;
        }

        @Override
        protected void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
            float dt = Math.min(0.05f, Math.max(0.004f, delta * 0.05f));
            hoverAnim = NovaUiAnim.smooth(hoverAnim, isHovered() ? 1f : 0f, 0.05f, dt);
            int bg = NovaUiAnim.lerpColor(NovaUiTheme.GLASS, NovaUiTheme.GLASS_HOVER, hoverAnim);
            int border = NovaUiAnim.lerpColor(NovaUiTheme.GLASS_BORDER, 0x88A29BFE, hoverAnim);
            NovaUiTheme.fillRoundedBorder(g, getX(), getY(), getWidth(), getHeight(), 8, bg, border);
            if (hoverAnim > 0.05f) {
                NovaUiTheme.fillRounded(g, getX() + 3, getY() + 2, getWidth() - 6, 2, 1,
                        NovaUiAnim.withAlpha(0xFFFFFF, 0.12f * hoverAnim));
            }
            Font font = Minecraft.getInstance().font;
            int tw = font.width(glyph);
            int col = NovaUiAnim.lerpColor(accent, 0xFFFFFFFF, hoverAnim * 0.35f);
            // Vertical centering assumes an 8 px glyph height.
            g.text(font, Component.literal(glyph), getX() + (getWidth() - tw) / 2,
                    getY() + (getHeight() - 8) / 2, col, false);
        }
    }

    /**
     * Registered as a widget so the screen dispatches clicks to it, but its own render hook is
     * empty; the screen draws it through renderInViewport. baseY is the unscrolled layout Y, and
     * getY is baseY minus scroll.
     */
    private static class ModCard extends AbstractWidget {
        private final ModDef def;
        private final int baseY;
        private final int index;
        private final int gen;
        private float hoverAnim;
        private float enableAnim;
        private float appearAnim;
        private float pressAnim;

        ModCard(int x, int y, int w, int h, ModDef def, int index, int gen) {
            super(x, y, w, h, Component.literal(def.name));
            this.def = def;
            this.baseY = y;
            this.index = index;
            this.gen = gen;
            this.enableAnim = FeatureConfig.isEnabled(def.key) ? 1f : 0f;
            this.appearAnim = 0f;
        }

        int getBaseY() {
            return baseY;
        }

        boolean intersectsViewport(int top, int bottom) {
            int ny = getY();
            return ny + getHeight() > top && ny < bottom;
        }

        void applyScroll(float scrollAmt, int top, int bottom) {
            // The card is visible if any part lies inside the band, inset by 2 px. It is clickable
            // when its bottom control strip (32..4 px above its bottom) lies fully in the band, so
            // a card whose strip is cut off below contentBottom is drawn but ignores clicks.
            int ny = Math.round(baseY - scrollAmt);
            setY(ny);
            int toggleBottom = ny + getHeight() - 4;
            int toggleTop = ny + getHeight() - 32;
            boolean controlsInView = toggleTop >= top && toggleBottom <= bottom;
            boolean bodyInView = ny + getHeight() > top + 2 && ny < bottom - 2;
            this.visible = bodyInView;
            this.active = controlsInView || (bodyInView && ny >= top && ny + getHeight() <= bottom);
        }

        void tickAnim(float dt) {
            // Entrance stagger: the delay is index·0.028, capped at 0.45, and it adjusts the
            // easing rate; index 10 gives a rate of 0.0856. While a later card is still under
            // 0.01, a small index-scaled amount is subtracted, holding it back.
            float delay = Math.min(0.45f, index * 0.028f);
            float targetAppear = 1f;
            if (appearAnim < targetAppear) {
                appearAnim = NovaUiAnim.smooth(appearAnim, targetAppear, 0.08f + delay * 0.02f, dt);
                if (appearAnim < 0.01f && index > 0) {
                    float hold = index * 0.012f;
                    if (hold > 0.001f) {
                        appearAnim = Math.max(0f, appearAnim - hold * dt * 0.5f);
                    }
                }
            }
            // Follows FeatureConfig live, so a toggle made anywhere animates the card.
            boolean on = FeatureConfig.isEnabled(def.key);
            enableAnim = NovaUiAnim.smooth(enableAnim, on ? 1f : 0f, 0.07f, dt);
            // Hover is counted only while the card is clickable. pressAnim, set to 1 by a click,
            // decays back to 0.
            hoverAnim = NovaUiAnim.smooth(hoverAnim, (this.active && this.isHovered()) ? 1f : 0f, 0.055f, dt);
            pressAnim = NovaUiAnim.smooth(pressAnim, 0f, 0.08f, dt);
        }

        void renderInViewport(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta, float panelA, int yOff) {
            // The card is marked visible just while it is drawn, then the flag from applyScroll is
            // restored so click handling still follows it.
            boolean wasVisible = this.visible;
            this.visible = true;
            // The hover state is set here, as the hidden default pass never sets it.
            this.isHovered = isMouseOver(mouseX, mouseY);
            extractCard(g, mouseX, mouseY, delta, panelA, yOff);
            this.visible = wasVisible;
        }

        /**
         * These helpers give the hit areas for the toggle strip, gear and heart in scrolled card
         * coordinates, without the panel slide offset. They mirror the positions drawn in
         * extractCard.
         */
        private int toggleX() {
            return getX() + 10;
        }

        private int toggleY() {
            return getY() + getHeight() - 30;
        }

        private int toggleW() {
            return getWidth() - 44;
        }

        private int toggleH() {
            return 22;
        }

        private int gearX() {
            return getX() + getWidth() - 30;
        }

        private int gearY() {
            return getY() + getHeight() - 30;
        }

        private int heartX() {
            return getX() + getWidth() - 20;
        }

        private int heartY() {
            return getY() + 10;
        }

        @Override
        public void onClick(MouseButtonEvent event, boolean doubleClick) {
            // A card whose control strip is out of view ignores clicks.
            if (!this.active) {
                return;
            }
            double mx = event.x();
            double my = event.y();
            pressAnim = 1f;

            // The heart hit box is a 16x14 area around the glyph at the top-right corner.
            if (mx >= heartX() - 4 && mx <= heartX() + 12 && my >= heartY() - 2 && my <= heartY() + 12) {
                NovaUiPrefs.toggleFavorite(def.key);
                return;
            }

            // The gear is a 22x22 box at the bottom right. Every gear click returns here, even for
            // keys that open nothing.
            if (mx >= gearX() && mx <= gearX() + 22 && my >= gearY() && my <= gearY() + 22) {
                Minecraft mc = Minecraft.getInstance();
                if (mc == null) {
                    return;
                }
                // The crosshair gear also turns the feature on and saves before opening its
                // editor, with the current screen as parent.
                if (def.key.equals("customCrosshair")) {
                    FeatureConfig.customCrosshair = true;
                    FeatureConfig.save();
                    mc.setScreen(new NovaCrosshairScreen(mc.screen));
                    return;
                }
                if (def.key.equals("fpsBoost")) {
                    // The back screen is a fresh mods menu whose parent is the pause or title
                    // screen, so after returning the filters start at their defaults.
                    Screen back = mc.level != null ? new NovaModsScreen(new NovaPauseScreen())
                            : new NovaModsScreen(new NovaTitleScreen());
                    mc.setScreen(new NovaFpsBoostScreen(back));
                    return;
                }
                // These keys open the HUD editor. Any other key's gear click is consumed without
                // action.
                if (def.key.equals("coordinates")
                        || def.key.equals("fps")
                        || def.key.equals("cps")
                        || def.key.equals("keystrokes")
                        || def.key.equals("minimap")
                        || def.key.equals("pingDisplay")
                        || def.key.equals("armorHud")
                        || def.key.equals("potionHud")
                        || def.key.equals("directionHud")
                        || def.key.equals("timeDisplay")
                        || def.key.equals("waypoints")
                        || def.key.equals("hitColor")
                        || def.key.equals("fogCustomizer")
                        || def.key.equals("blockOutline")
                        || def.key.equals("motionBlur")
                        || def.key.equals("particleMultiplier")
                        || def.key.equals("oreHighlighter")
                        || def.key.equals("scoreboard")) {
                    Screen back = mc.level != null ? new NovaModsScreen(new NovaPauseScreen())
                            : new NovaModsScreen(new NovaTitleScreen());
                    mc.setScreen(new NovaHudEditScreen(back));
                }
                return;
            }

            // The toggle strip flips the feature.
            if (mx >= toggleX() && mx <= toggleX() + toggleW() && my >= toggleY() && my <= toggleY() + toggleH()) {
                FeatureConfig.toggle(def.key);
                return;
            }

            // Any other click on the card body flips it as well.
            FeatureConfig.toggle(def.key);
        }

        /**
         * The card adds no narration of its own.
         */
        @Override
        protected void updateWidgetNarration(NarrationElementOutput narration) {
        }

        @Override
        protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
            // Cards are extracted directly by NovaModsScreen's scrolled/scissored pass.
        }

        private void extractCard(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta, float panelA, int yOff) {
            // Nothing is drawn while the card or the panel is almost fully transparent.
            float ent = NovaUiAnim.easeOutQuint(Mth.clamp(appearAnim, 0f, 1f));
            if (ent < 0.02f || panelA < 0.02f) {
                return;
            }
            float cardA = panelA * ent;
            // Hover lifts the card up to 2 px, a press pushes it down 1 px, and the entrance
            // slides it up from 10 px below.
            int lift = Math.round((hoverAnim * -2f) + (pressAnim * 1f));
            int cx = getX();
            int cy = getY() + yOff + lift + Math.round((1f - ent) * 10f);
            int cw = getWidth();
            int ch = getHeight();
            boolean on = FeatureConfig.isEnabled(def.key);
            boolean fav = NovaUiPrefs.isFavorite(def.key);

            NovaUiTheme.fillRounded(g, cx + 2, cy + 4, cw, ch, 12,
                    NovaUiAnim.withAlpha(0x000000, 0.22f * cardA * (0.5f + hoverAnim * 0.5f)));

            int bgIdle = NovaUiTheme.CARD_BG;
            int bgHot = 0xF0222334;
            int bg = NovaUiAnim.lerpColor(bgIdle, bgHot, hoverAnim);
            // Keeps the blended color's own alpha, scaled by the card's fade.
            bg = NovaUiAnim.withAlpha(bg, ((bg >>> 24) / 255.0f) * cardA);

            int borderIdle = NovaUiTheme.CARD_BORDER;
            int borderOn = 0x6640E0A0;
            int borderHot = 0x88A29BFE;
            int border = NovaUiAnim.lerpColor(borderIdle, borderHot, hoverAnim);
            // The border blends from idle toward the hover color, then toward green by up to 55%
            // when the feature is enabled.
            border = NovaUiAnim.lerpColor(border, borderOn, enableAnim * 0.55f);
            border = NovaUiAnim.withAlpha(border, cardA);
            NovaUiTheme.fillRoundedBorder(g, cx, cy, cw, ch, 12, bg, border);

            NovaUiTheme.fillRounded(g, cx + 8, cy + 2, cw - 16, 3, 2,
                    NovaUiAnim.withAlpha(0xFFFFFF, (0.06f + hoverAnim * 0.1f) * cardA));

            // The green side bar grows to 70% of the card height and stays centered as the feature
            // turns on.
            if (enableAnim > 0.02f) {
                int glowH = Math.round(ch * 0.7f * enableAnim);
                int gy = cy + (ch - glowH) / 2;
                g.fill(cx + 1, gy, cx + 3, gy + glowH,
                        NovaUiAnim.withAlpha(NovaUiTheme.ENABLED_GREEN, 0.55f * enableAnim * cardA));
            }

            Font font = Minecraft.getInstance().font;
            String title = def.name;
            int maxTitleW = cw - 32;
            // Drops one trailing character at a time until the title fits cw - 32 or only 3
            // characters are left.
            while (font.width(title) > maxTitleW && title.length() > 3) {
                title = title.substring(0, title.length() - 1);
            }
            // A shortened title has its last two characters replaced by "..", which marks the cut.
            if (!title.equals(def.name) && title.length() > 2) {
                title = title.substring(0, Math.max(1, title.length() - 2)) + "..";
            }
            g.text(font, Component.literal(title), cx + 10, cy + 10,
                    NovaUiAnim.withAlpha(0xFFFFFF, cardA), false);

            int heartCol = fav ? NovaUiAnim.withAlpha(NovaUiTheme.FEATHER_ORANGE, cardA)
                    : NovaUiAnim.withAlpha(0x555555, cardA * (0.7f + hoverAnim * 0.3f));
            g.text(font, Component.literal(fav ? "♥" : "♡"), cx + cw - 20, cy + 10, heartCol, false);

            // The icon disc sits 8 px above the card center. Its 20 px radius grows up to 6% with
            // hover and 4% when enabled.
            int iconCx = cx + cw / 2;
            int iconCy = cy + ch / 2 - 8;
            float iconPulse = 1f + hoverAnim * 0.06f + enableAnim * 0.04f;
            int discR = Math.round(20f * iconPulse);
            NovaUiTheme.fillCircle(g, iconCx, iconCy, discR,
                    NovaUiAnim.withAlpha(0xFFFFFF, (0.04f + hoverAnim * 0.06f) * cardA));
            // The icon is lit when the feature is on or its animation is past the halfway point.
            ModIcons.drawCentered(g, font, def.key, iconCx, iconCy, on || enableAnim > 0.5f);

            // Same geometry as toggleX..toggleH, but drawn with the slide offset and lift applied.
            int tx = cx + 10;
            int ty = cy + ch - 30;
            int tw = cw - 44;
            int th = 22;
            int offBg = NovaUiAnim.withAlpha(0x15151C, 0.92f * cardA);
            int onBg = NovaUiAnim.withAlpha(0x152018, 0.95f * cardA);
            int tbg = NovaUiAnim.lerpColor(offBg, onBg, enableAnim);
            int tborder = NovaUiAnim.lerpColor(NovaUiAnim.withAlpha(0xFFFFFF, 0.12f * cardA),
                    NovaUiAnim.withAlpha(NovaUiTheme.ENABLED_GREEN, 0.75f * cardA), enableAnim);
            NovaUiTheme.fillRoundedBorder(g, tx, ty, tw, th, 8, tbg, tborder);
            if (enableAnim > 0.05f) {
                NovaUiTheme.fillRounded(g, tx + 3, ty + th - 4, tw - 6, 2, 1,
                        NovaUiAnim.withAlpha(NovaUiTheme.ENABLED_GREEN_DIM, enableAnim * cardA));
            }
            // The label flips at the midpoint of the enable animation.
            String label = enableAnim > 0.5f ? "ENABLED" : "DISABLED";
            int lcol = NovaUiAnim.lerpColor(0xFFAAAAAA, NovaUiTheme.ENABLED_GREEN, enableAnim);
            int lw = font.width(label);
            g.text(font, Component.literal(label), tx + (tw - lw) / 2, ty + 7,
                    NovaUiAnim.withAlpha(lcol, cardA), false);

            int gx = cx + cw - 30;
            int gy = cy + ch - 30;
            // The gear is fully lit when the mouse is over its box, compared with the panel slide
            // offset; otherwise it takes 40% of the card hover.
            float gearHot = (mouseX >= gx && mouseX <= gx + 22 && mouseY >= gy + yOff && mouseY <= gy + 22 + yOff)
                    ? 1f : (hoverAnim * 0.4f);
            int gbg = NovaUiAnim.lerpColor(NovaUiAnim.withAlpha(0x15151C, 0.92f * cardA),
                    NovaUiAnim.withAlpha(0x2A2A3C, 0.95f * cardA), gearHot);
            NovaUiTheme.fillRoundedBorder(g, gx, gy, 22, 22, 8, gbg,
                    NovaUiAnim.withAlpha(0xFFFFFF, (0.10f + gearHot * 0.15f) * cardA));
            // Cards without settings get a dim grey gear.
            int gearColor = def.hasSettings
                    ? NovaUiAnim.lerpColor(0xFFAAAAAA, 0xFFE8EAF6, gearHot)
                    : 0xFF444444;
            g.text(font, Component.literal("⚙"), gx + 7, gy + 7,
                    NovaUiAnim.withAlpha(gearColor, cardA), false);

        }
    }
}
