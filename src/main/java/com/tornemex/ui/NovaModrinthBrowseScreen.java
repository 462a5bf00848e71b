/*
 * Lets the user browse Modrinth resource packs or shaders for the current game version and install
 * one by clicking its card. Opening the screen builds the widgets and runs a first search. Typing
 * starts a short countdown that tick() turns into a search. Results come back from ModrinthClient
 * futures and are applied on the client thread, then drawn as scrollable cards offset by the
 * scroll field. A click is mapped back to a result and starts an install. The shared loading flag
 * allows only one search or install at a time and blocks tab switches while one runs.
 */
package com.tornemex.ui;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import com.tornemex.ui.ModrinthClient.PackHit;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import org.lwjgl.glfw.GLFW;

public class NovaModrinthBrowseScreen extends Screen {
    /**
     * Each tab chooses which ModrinthClient search and install call is used, and supplies the tab
     * label and the search box hint.
     */
    public enum BrowseTab {
        RESOURCE_PACKS("Resource Packs", "Search resource packs..."),
        SHADERS("Shaders", "Search shaders...");

        final String label;
        final String searchHint;

        BrowseTab(String label, String searchHint) {
            this.label = label;
            this.searchHint = searchHint;
        }
    }

    /**
     * Card height plus gap gives a fixed row pitch of 102 px, which packAt, contentHeight and the
     * render loop all rely on to agree on where each card sits.
     */
    private static final int CARD_H = 92;
    private static final int CARD_GAP = 10;
    private static final int ICON = 48;
    private static final int RADIUS = 10;

    /**
     * Screen handed to NovaScreenHelper.safeReturn when leaving through Back, Escape or onClose.
     */
    private final Screen parent;
    private final NovaSpaceBackground background = new NovaSpaceBackground();

    private BrowseTab activeTab;
    private EditBox searchBox;
    private String status = "";
    /**
     * True from the start of a search or install until its completion runs on the client thread;
     * while set, searches, installs, tab switches, card clicks and the live-search countdown all
     * wait.
     */
    private boolean loading;
    private final List<PackHit> results = new ArrayList<>();

    /**
     * Pixel offset into the card list, kept within 0..maxScroll() by clampScroll.
     */
    private double scroll = 0;
    private int listTop;
    private int listBottom;
    private int cardW;
    private int cardX;
    private PackHit hoveredPack;
    private int liveSearchTicks = -1;
    /**
     * Trimmed text of the last search started; a non-initial search with equal text is skipped,
     * and null lets the next one run.
     */
    private String lastSearched = null;

    public NovaModrinthBrowseScreen(Screen parent) {
        this(parent, BrowseTab.RESOURCE_PACKS);
    }

    public NovaModrinthBrowseScreen(Screen parent, BrowseTab initialTab) {
        super(Component.literal("Packs & Shaders"));
        this.parent = parent;
        this.activeTab = initialTab;
        // Status is filled before init so the line has text before the first search reports back.
        this.status = this.defaultStatus();
    }

    @Override
    protected void init() {
        rebuildChrome();
        // The first search runs only when there are no results and no request pending, so a later
        // init call keeps the current list.
        if (this.results.isEmpty() && !this.loading) {
            this.runSearch(true);
        }
    }

    @Override
    protected void repositionElements() {
        // rebuildChrome replaces the EditBox, so the typed text is read first and put back
        // afterwards; otherwise a resize would empty the query.
        String q = this.searchBox != null ? this.searchBox.getValue() : "";
        this.rebuildChrome();
        if (this.searchBox != null) {
            this.searchBox.setValue(q);
        }
    }

    private String defaultStatus() {
        return this.activeTab == BrowseTab.RESOURCE_PACKS
                ? "Popular packs for " + ModrinthClient.gameVersion()
                : "Popular shaders for " + ModrinthClient.gameVersion();
    }

    private void rebuildChrome() {
        // All widgets are recreated, which also restyles the tab buttons for the current
        // activeTab.
        this.clearWidgets();
        int pad = 24;
        // Cards are at most 560 px wide, otherwise the width minus 24 px on each side; a 400 px
        // screen gives cardW 352 and cardX 24.
        this.cardW = Math.min(560, this.width - pad * 2);
        this.cardX = (this.width - this.cardW) / 2;

        int tabW = (this.cardW - 8) / 2;
        int tabY = 34;
        this.addRenderableWidget(tabButton(this.cardX, tabY, tabW, 24, BrowseTab.RESOURCE_PACKS));
        this.addRenderableWidget(tabButton(this.cardX + tabW + 8, tabY, tabW, 24, BrowseTab.SHADERS));

        // Leaves room for the Search and Back buttons; with cardW 560, fieldW is min(360, 340) =
        // 340, Search sits at cardX+348 and Back at cardX+464.
        int fieldW = Math.min(360, this.cardW - 220);
        int searchY = 66;
        this.searchBox = new EditBox(this.font, this.cardX, searchY, fieldW, 24,
                Component.literal(this.activeTab.searchHint));
        this.searchBox.setMaxLength(80);
        // Every text change restarts the debounce.
        this.searchBox.setResponder(s -> this.scheduleLiveSearch());
        this.addRenderableWidget(this.searchBox);
        this.setInitialFocus(this.searchBox);

        this.addRenderableWidget(NovaMenuButton.toolbar(this.cardX + fieldW + 8, searchY, 96, 24, "⌕", "Search",
                b -> this.runSearch(false)));
        this.addRenderableWidget(NovaMenuButton.toolbar(this.cardX + this.cardW - 96, searchY, 96, 24, "←", "Back",
                b -> this.goBack()));

        // The list begins below the status line drawn at y 92 and stops 28 px above the bottom
        // edge.
        this.listTop = 106;
        this.listBottom = this.height - 28;
        // A smaller height can lower maxScroll, so the old offset is pulled back into range.
        this.clampScroll();
    }

    private NovaMenuButton tabButton(int x, int y, int w, int h, BrowseTab tab) {
        boolean selected = this.activeTab == tab;
        if (selected) {
            // The selected tab uses the accent style; both styles call switchTab, which ignores
            // the tab already active.
            return NovaMenuButton.accent(x, y, w, h, "", tab.label, b -> this.switchTab(tab));
        }
        return NovaMenuButton.toolbar(x, y, w, h, "", tab.label, b -> this.switchTab(tab));
    }

    private void switchTab(BrowseTab tab) {
        // The completion handler reads activeTab to word its status, so the tab cannot change
        // while a request is still running.
        if (this.activeTab == tab || this.loading) {
            return;
        }
        String q = this.searchBox != null ? this.searchBox.getValue() : "";
        this.activeTab = tab;
        // Cleared so a later Search or Enter with the same text still runs against the new tab.
        this.lastSearched = null;
        this.results.clear();
        this.scroll = 0;
        this.status = this.defaultStatus();
        this.rebuildChrome();
        if (this.searchBox != null) {
            this.searchBox.setValue(q);
        }
        // An initial search skips the duplicate check, yet it still sends the kept query, so a
        // non-empty box searches the new tab for that text.
        this.runSearch(true);
    }

    private void scheduleLiveSearch() {
        // Each keystroke resets the debounce to 6 ticks; tick() runs the search once the counter
        // drops below zero, about 0.3 s after typing stops at 20 ticks per second (or after a
        // running request ends).
        this.liveSearchTicks = 6;
    }

    private CompletableFuture<List<PackHit>> searchForTab(String query) {
        return this.activeTab == BrowseTab.SHADERS
                ? ModrinthClient.searchShaders(query)
                : ModrinthClient.searchResourcePacks(query);
    }

    /**
     * initial is true from init and switchTab and false from the Search button, Enter and the
     * debounce in tick.
     */
    private void runSearch(boolean initial) {
        if (this.loading) return;
        String q = this.searchBox != null ? this.searchBox.getValue().trim() : "";
        // For example, after "fog" was searched, typing "fog " trims to the same text and nothing
        // is sent.
        if (!initial && this.lastSearched != null && this.lastSearched.equals(q)) return;
        this.lastSearched = q;

        this.loading = true;
        this.status = initial
                ? (this.activeTab == BrowseTab.SHADERS ? "Loading popular shaders..." : "Loading popular packs...")
                : "Searching Modrinth...";
        // The future may finish on another thread, so every field update is posted to the client
        // thread through minecraft.execute.
        this.searchForTab(q).whenComplete((hits, err) -> {
            if (this.minecraft == null) return;
            this.minecraft.execute(() -> {
                this.loading = false;
                this.results.clear();
                // The old list is replaced, so the offset goes back to the top.
                this.scroll = 0;
                if (err != null) {
                    // A failed query is not kept as searched, so the same text can be retried.
                    this.lastSearched = null;
                    this.status = "Search failed: " + err.getMessage();
                } else {
                    this.results.addAll(hits);
                    String kind = this.activeTab == BrowseTab.SHADERS ? "shaders" : "packs";
                    // Twenty-four hits on the shaders tab give "24 shaders · scroll · click to
                    // install".
                    this.status = this.results.isEmpty()
                            ? "No " + kind + " found for " + ModrinthClient.gameVersion()
                            : this.results.size() + " " + kind + " · scroll · click to install";
                }
            });
        });
    }

    private void install(PackHit hit) {
        if (this.loading) return;
        this.loading = true;
        this.status = "Downloading " + hit.title() + "...";
        // The install target follows the tab active when the click happens; the shared loading
        // flag keeps it from overlapping a search.
        CompletableFuture<String> future = this.activeTab == BrowseTab.SHADERS
                ? ModrinthClient.installShader(hit.projectId(), hit.title())
                : ModrinthClient.installResourcePack(hit.projectId(), hit.title());
        future.whenComplete((msg, err) -> {
            if (this.minecraft == null) return;
            this.minecraft.execute(() -> {
                this.loading = false;
                if (err != null) {
                    this.status = "Failed: " + err.getMessage();
                    return;
                }
                if (this.activeTab == BrowseTab.RESOURCE_PACKS) {
                    // Only resource packs are reloaded, and only while a world is loaded.
                    reloadResourcePacksIfInGame();
                    this.status = "✓ " + msg + " · reload packs in Options if needed";
                } else {
                    this.status = "✓ " + msg + " · enable in Video Settings → Shader Packs";
                }
            });
        });
    }

    private void reloadResourcePacksIfInGame() {
        Minecraft mc = this.minecraft;
        if (mc != null && mc.level != null) {
            try {
                // Any error from the reload is swallowed so the success message is still shown.
                mc.reloadResourcePacks();
            } catch (Throwable ignored) {}
        }
    }

    private int contentHeight() {
        if (this.results.isEmpty()) return 0;
        // The last card has no gap after it: three results give 3 × 102 − 10 = 296 px.
        return this.results.size() * (CARD_H + CARD_GAP) - CARD_GAP;
    }

    private int maxScroll() {
        // With 296 px of content and a 200 px list the limit is 96; a negative list height counts
        // as 0.
        return Math.max(0, this.contentHeight() - Math.max(0, this.listBottom - this.listTop));
    }

    private void clampScroll() {
        this.scroll = Mth.clamp(this.scroll, 0.0, this.maxScroll());
    }

    /**
     * Finds the result by dividing the scrolled y by the row pitch; points in the 10 px gaps or
     * beside the cards give null.
     */
    private PackHit packAt(double mouseX, double mouseY) {
        if (mouseX < this.cardX || mouseX > this.cardX + this.cardW) return null;
        if (mouseY < this.listTop || mouseY > this.listBottom) return null;
        double localY = mouseY - this.listTop + this.scroll;
        if (localY < 0) return null;
        int idx = (int)(localY / (CARD_H + CARD_GAP));
        if (idx < 0 || idx >= this.results.size()) return null;
        int cardTop = idx * (CARD_H + CARD_GAP);
        // With listTop 106, scroll 50 and mouseY 200: localY 144, idx 1, cardTop 102, and 144 ≤
        // 194 selects the second result.
        if (localY > cardTop + CARD_H) return null;
        return this.results.get(idx);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontal, double vertical) {
        // Wheel events outside the list band go to the default handling.
        if (mouseY < this.listTop || mouseY > this.listBottom) {
            return super.mouseScrolled(mouseX, mouseY, horizontal, vertical);
        }
        // Each notch moves 28 px; a positive vertical value moves the list back toward the top.
        this.scroll -= vertical * 28.0;
        this.clampScroll();
        return true;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        // Widgets handle the click first, so pressing a button or the search box never installs a
        // card.
        if (super.mouseClicked(event, doubled)) {
            return true;
        }
        PackHit hit = this.packAt(event.x(), event.y());
        // Clicks on a card during a request are not consumed.
        if (hit != null && !this.loading) {
            this.install(hit);
            return true;
        }
        return false;
    }

    private void goBack() {
        if (this.minecraft == null) return;
        this.minecraft.setScreen(NovaScreenHelper.safeReturn(this.parent, this.minecraft));
    }

    @Override
    public void onClose() {
        this.goBack();
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Escape
        if (event.key() == GLFW.GLFW_KEY_ESCAPE) {
            // Escape is checked before the search box so it leaves the screen even while typing.
            this.goBack();
            return true;
        }
        if (this.searchBox != null && this.searchBox.keyPressed(event)) {
            return true;
        }
        // Enter
        if (event.key() == 257) {
            // Reached only when the search box did not consume the key; repeating the last
            // searched text does nothing.
            this.runSearch(false);
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public void tick() {
        super.tick();
        // The background animation moves on one step per tick.
        this.background.tick(1.0F);
        // A value of -1 means no live search is pending. The countdown waits while a request
        // runs, so a query typed meanwhile is still searched.
        if (this.liveSearchTicks >= 0 && !this.loading) {
            this.liveSearchTicks--;
            if (this.liveSearchTicks < 0) this.runSearch(false);
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // extractBackground is empty, so this is the only background drawn.
        this.background.render(graphics, this.width, this.height);
        NovaUiTheme.drawCentered(graphics, this.font, Component.literal("PACKS & SHADERS"), this.width / 2, 16, 0xFFFFFFFF);
        NovaUiTheme.drawCentered(graphics, this.font, Component.literal(this.status), this.width / 2, 92, NovaUiTheme.TEXT_DIM);

        // The hover target is found before drawing so the matching card is highlighted and shows
        // its hint.
        this.hoveredPack = this.packAt(mouseX, mouseY);
        // Results can arrive between frames, so the offset is clamped again before use.
        this.clampScroll();
        int y = this.listTop - (int)this.scroll;
        for (PackHit hit : this.results) {
            int cardBottom = y + CARD_H;
            // Cards that even partly overlap the list band are drawn; the edge fades below soften
            // the cut-off ones.
            if (cardBottom >= this.listTop && y <= this.listBottom) {
                this.drawCard(graphics, hit, this.cardX, y, this.cardW, CARD_H, hit == this.hoveredPack);
            }
            y += CARD_H + CARD_GAP;
        }

        // The top fade shows once scrolled more than 2 px, the bottom one while more than 2 px
        // remains below.
        if (this.scroll > 2) {
            graphics.fillGradient(this.cardX, this.listTop, this.cardX + this.cardW, this.listTop + 16, 0xCC050510, 0x00050510);
        }
        if (this.scroll < this.maxScroll() - 2) {
            graphics.fillGradient(this.cardX, this.listBottom - 16, this.cardX + this.cardW, this.listBottom, 0x00050510, 0xCC050510);
        }

        int viewH = this.listBottom - this.listTop;
        int contentH = this.contentHeight();
        if (contentH > viewH && viewH > 0) {
            // Thumb height follows view over content, at least 24 px: a 200 px view over 1020 px
            // of content gives 39.
            int barH = Math.max(24, viewH * viewH / contentH);
            // Thumb travel is view minus thumb, scaled by scroll over maxScroll; the max(1) guard
            // keeps the divisor from reaching zero.
            int barY = this.listTop + (int)((viewH - barH) * (this.scroll / Math.max(1, this.maxScroll())));
            int barX = this.cardX + this.cardW + 6;
            NovaUiTheme.fillRounded(graphics, barX, this.listTop, 4, viewH, 2, 0x33181824);
            NovaUiTheme.fillRounded(graphics, barX, barY, 4, barH, 2, 0x88A29BFE);
        }

        // Widgets are drawn last so they sit above the cards.
        super.extractRenderState(graphics, mouseX, mouseY, delta);
    }

    /**
     * Lays out a card as icon on the left, then title and author, a one-line description, category
     * pills and a stats row.
     */
    private void drawCard(GuiGraphicsExtractor g, PackHit hit, int x, int y, int w, int h, boolean hovered) {
        int bg = hovered ? 0xE01A1A24 : 0xCC12121A;
        int border = hovered ? 0x66A29BFE : NovaUiTheme.CARD_BORDER;
        NovaUiTheme.fillRoundedBorder(g, x, y, w, h, RADIUS, bg, border);

        int pad = 12;
        int iconX = x + pad;
        int iconY = y + pad;
        // A null icon draws the placeholder tile instead.
        Identifier icon = PackIconCache.get(hit.projectId(), hit.iconUrl());
        if (icon != null) {
            NovaUiTheme.fillRounded(g, iconX - 1, iconY - 1, ICON + 2, ICON + 2, 8, 0xFF0A0A10);
            // The first blit draws the full 48 × 48 texture with the GUI_TEXTURED pipeline; if it
            // throws, a UV-based overload is tried, and the placeholder is drawn if that fails
            // too.
            try {
                g.blit(RenderPipelines.GUI_TEXTURED, icon, iconX, iconY, 0.0F, 0.0F, ICON, ICON, ICON, ICON);
            } catch (Exception ignored) {
                try {
                    g.blit(icon, iconX, iconX + ICON, iconY, iconY + ICON, 0.0F, 1.0F, 0.0F, 1.0F);
                } catch (Exception ignored2) {
                    this.drawIconPlaceholder(g, iconX, iconY);
                }
            }
        } else {
            this.drawIconPlaceholder(g, iconX, iconY);
        }

        int textX = iconX + ICON + 12;
        int textW = w - (textX - x) - pad;

        // Character limits roughly follow the text width: 460 px allows 76 title characters and 92
        // description characters, with minimums of 12 and 20.
        String title = trim(hit.title(), Math.max(12, textW / 6));
        g.text(this.font, Component.literal(title), textX, y + 14, 0xFFFFFFFF, false);
        // The author text is placed after the measured width of the trimmed title.
        int titleW = this.font.width(title);
        if (!hit.author().isEmpty()) {
            String by = "by " + hit.author();
            g.text(this.font, Component.literal(by), textX + titleW + 6, y + 14, 0xFF8892B0, false);
        }

        // Newlines become spaces so the description stays on one line.
        String desc = trim(hit.description().replace('\n', ' '), Math.max(20, textW / 5));
        g.text(this.font, Component.literal(desc), textX, y + 28, 0xFFA0A8C0, false);

        int pillX = textX;
        int pillY = y + 44;
        int shown = 0;
        // At most three pills are shown, and a pill that would reach the last 40 px of the card
        // stops the row early.
        for (String cat : hit.categories()) {
            if (shown >= 3) break;
            int pw = this.font.width(cat) + 10;
            if (pillX + pw > x + w - pad - 40) break;
            NovaUiTheme.fillRounded(g, pillX, pillY, pw, 14, 7, 0xFF1E1E28);
            g.text(this.font, Component.literal(cat), pillX + 5, pillY + 3, 0xFFB0B8D0, false);
            pillX += pw + 6;
            shown++;
        }
        // Hidden categories are counted into one pill: five categories with three shown give "+2".
        int extra = hit.categories().size() - shown;
        if (extra > 0) {
            String more = "+" + extra;
            int pw = this.font.width(more) + 10;
            NovaUiTheme.fillRounded(g, pillX, pillY, pw, 14, 7, 0xFF1E1E28);
            g.text(this.font, Component.literal(more), pillX + 5, pillY + 3, 0xFFB0B8D0, false);
        }

        // The stats row sits 18 px above the card's bottom edge.
        int statsY = y + h - 18;
        String stats = "⬇ " + formatCount(hit.downloads())
                + "   ♥ " + formatCount(hit.follows())
                + "   ⏱ " + formatRelative(hit.updated());
        g.text(this.font, Component.literal(stats), textX, statsY, 0xFF8892B0, false);

        if (hovered) {
            // During a request the hint shows "..." because clicks are ignored then.
            String tip = this.loading ? "..." : "Click to install";
            int tw = this.font.width(tip);
            g.text(this.font, Component.literal(tip), x + w - pad - tw, statsY, NovaUiTheme.ACCENT_2, false);
        }
    }

    private void drawIconPlaceholder(GuiGraphicsExtractor g, int iconX, int iconY) {
        NovaUiTheme.fillRounded(g, iconX, iconY, ICON, ICON, 8, 0xFF1A1A28);
        NovaUiTheme.drawCentered(g, this.font, Component.literal("◆"), iconX + ICON / 2, iconY + ICON / 2 - 4, NovaUiTheme.ACCENT);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
    }

    /**
     * The result is never longer than max: max − 1 characters plus an ellipsis, with at least one
     * character kept; "Faithful 32x" with max 8 becomes "Faithfu…".
     */
    private static String trim(String s, int max) {
        if (s == null) return "";
        if (s.length() <= max) return s;
        return s.substring(0, Math.max(1, max - 1)) + "…";
    }

    /**
     * 1234567 becomes "1.23M" and 15320 becomes "15.3K"; String.format uses the default locale, so
     * the decimal mark can differ.
     */
    private static String formatCount(long n) {
        if (n >= 1_000_000) return String.format("%.2fM", n / 1_000_000.0);
        if (n >= 1_000) return String.format("%.1fK", n / 1_000.0);
        return Long.toString(n);
    }

    /**
     * Ages use 30-day months and 12-month years: 45 days give "1 month ago" and 400 days give 13
     * months, so "1 year ago". A future time gives negative days and so "today". Text
     * Instant.parse rejects falls back to "updated".
     */
    private static String formatRelative(String iso) {
        if (iso == null || iso.isBlank()) return "unknown";
        try {
            Instant then = Instant.parse(iso);
            long days = ChronoUnit.DAYS.between(then, Instant.now());
            if (days < 1) return "today";
            if (days < 30) return days + " days ago";
            long months = days / 30;
            if (months < 12) return months + (months == 1 ? " month ago" : " months ago");
            long years = months / 12;
            return years + (years == 1 ? " year ago" : " years ago");
        } catch (Exception e) {
            return "updated";
        }
    }
}
