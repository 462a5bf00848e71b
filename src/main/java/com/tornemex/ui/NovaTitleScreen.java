/*
 * Main title menu with four parts: a top-right toolbar tray (player name, mods, reset background,
 * background picker, options), a centred animated logo, a left column of navigation buttons ending
 * in Quit, and a version line at the bottom left. rebuildLayout recomputes all geometry and
 * widgets on init, resize and background reset, storing tray, logo and nav positions in fields
 * that extractRenderState reads. tick advances age and eases logoAppear toward 1 for the logo's
 * entrance. A failed render is logged, fonts are marked broken, and a plain dark fill is drawn
 * under the widgets instead.
 */
package com.tornemex.ui;

import com.tornemex.NovaConstants;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.SharedConstants;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

import org.lwjgl.glfw.GLFW;

/**
 * Main menu — centred Nova logo, left nav column,
 * corner strip for name, Mods, Default, Backgrounds and Options shortcuts.
 */
public class NovaTitleScreen extends Screen {
    private float age;
    private float logoAppear;
    /**
     * rebuildLayout zeroes these first, so the render pass skips the tray and logo when layout is
     * not possible.
     */
    private int trayX, trayY, trayW, trayH;
    private int logoCx, logoY, logoSize;
    private int navLeftX;
    public NovaTitleScreen() {
        super(Component.literal("Nova"));
    }

    @Override
    protected void init() {
        age = 0f;
        logoAppear = 0f;
        rebuildLayout();
    }

    @Override
    protected void repositionElements() {
        rebuildLayout();
    }

    private void rebuildLayout() {
        clearWidgets();
        trayW = trayH = 0;
        navLeftX = 0;
        logoSize = 0;
        logoY = logoCx = 0;
        if (!NovaScreenHelper.canLayout(this)) {
            return;
        }

        // Shows "Player" when the client has no user.
        String user = minecraft != null && minecraft.getUser() != null ? minecraft.getUser().getName() : "Player";
        int chipH = 28;
        int gap = 6;
        int iconW = 28;
        int barY = 12;
        int namePad = 10;
        // Name text plus 32px of padding and icon room, clamped to 72..max(72, width/3); 60px of
        // text gives 92.
        int nameW = Mth.clamp(namePad + 12 + font.width(user) + namePad, 72, Math.max(72, width / 3));
        int bgW = 40;
        int resetW = 58;

        // Toolbar tray in the top-right corner
        int inner = nameW + gap + iconW + gap + resetW + gap + bgW + gap + iconW;
        trayW = inner + 12;
        trayH = chipH + 10;
        trayX = width - 14 - trayW;
        trayY = barY;
        int x = trayX + 6;
        int y = trayY + 5;
        float d = 0.04f;
        addRenderableWidget(NovaMenuButton.toolbarInset(
                x, y, nameW, chipH, "●", user, b -> {}).withAppearDelay(d));
        x += nameW + gap;
        d += 0.03f;
        addRenderableWidget(NovaMenuButton.toolbarInset(
                x, y, iconW, chipH, "◆", "",
                b -> open(new NovaModsScreen(this))).withAppearDelay(d));
        x += iconW + gap;
        d += 0.03f;
        addRenderableWidget(NovaMenuButton.toolbarInset(
                x, y, resetW, chipH, "", "Default",
                b -> {
                    NovaTitleBackground.resetToDefault();
                    rebuildLayout();
                }).withAppearDelay(d));
        x += resetW + gap;
        d += 0.03f;
        addRenderableWidget(NovaMenuButton.toolbarInset(
                x, y, bgW, chipH, "", "BG",
                b -> open(new NovaTitleBgScreen(this))).withAppearDelay(d));
        x += bgW + gap;
        d += 0.03f;
        addRenderableWidget(NovaMenuButton.toolbarInset(
                x, y, iconW, chipH, "", "OPT",
                b -> openOptions(this)).withAppearDelay(d));

        // Left column — title text stack
        int leftX = Math.max(28, (int) (width * 0.055f));
        navLeftX = leftX;
        int navW = Math.min(260, Math.max(170, width / 3));
        int rowH = 28;
        int navGap = 12;
        boolean hasModMenu = FabricLoader.getInstance().isModLoaded("modmenu");
        // One more nav row when Mod Menu is present; the stack height includes the quit row and
        // the gap above it, 6px wider than the others.
        int items = hasModMenu ? 5 : 4;
        // Without Mod Menu: 4*28 + 4*12 + 6 + 28 = 194px, vertically centred but never above the
        // tray bottom (50) plus 16.
        int stackH = items * rowH + items * navGap + 6 + rowH;
        int startY = Math.max(trayY + trayH + 16, (height - stackH) / 2);

        // Centered logo
        logoSize = Mth.clamp(Math.min(width, height) / 3, 200, 300);
        logoCx = width / 2;
        // Centred vertically, but kept at least 4px below the tray.
        logoY = Math.max(trayY + trayH + 4, (height - logoSize) / 2);

        d = 0.08f;
        addRenderableWidget(NovaMenuButton.nav(leftX, startY, navW, rowH, "SINGLEPLAYER",
                b -> open(new NovaSelectWorldScreen(this))).withAppearDelay(d));
        startY += rowH + navGap;
        d += 0.04f;
        addRenderableWidget(NovaMenuButton.nav(leftX, startY, navW, rowH, "MULTIPLAYER",
                b -> open(new NovaMultiplayerScreen(this))).withAppearDelay(d));
        startY += rowH + navGap;
        d += 0.04f;
        addRenderableWidget(NovaMenuButton.nav(leftX, startY, navW, rowH, "COSMETICS",
                b -> open(new NovaCosmeticsHintScreen(this))).withAppearDelay(d));
        startY += rowH + navGap;
        d += 0.04f;
        addRenderableWidget(NovaMenuButton.nav(leftX, startY, navW, rowH, "NOVA MODS",
                b -> open(new NovaModsScreen(this))).withAppearDelay(d));
        if (hasModMenu) {
            startY += rowH + navGap;
            d += 0.04f;
            addRenderableWidget(NovaMenuButton.nav(leftX, startY, navW, rowH, "MOD MENU",
                    b -> openModMenu()).withAppearDelay(d));
        }
        // Quit sits 6px further down than the regular row spacing.
        startY += rowH + navGap + 6;
        d += 0.06f;
        addRenderableWidget(NovaMenuButton.navQuit(leftX, startY, navW, rowH, b -> {
            if (minecraft != null) minecraft.stop();
        }).withAppearDelay(d));
    }

    private void open(Screen next) {
        if (minecraft != null) minecraft.setScreen(next);
    }

    /**
     * Options return to the given parent; a missing client or options object returns quietly, and
     * failures are only logged.
     */
    private void openOptions(Screen parent) {
        try {
            if (minecraft == null || minecraft.options == null) return;
            minecraft.setScreen(new OptionsScreen(parent, minecraft.options, false));
        } catch (Throwable t) {
            NovaConstants.LOGGER.warn("Could not open Options: {}", t.toString());
        }
    }

    private void openModMenu() {
        try {
            // Mod Menu's screen is looked up by name at runtime, so there is no compile-time
            // dependency; a reflective failure falls back to Nova's own mods screen.
            Class<?> cls = Class.forName("com.terraformersmc.modmenu.gui.ModsScreen");
            Screen screen = (Screen) cls.getConstructor(Screen.class).newInstance(this);
            open(screen);
        } catch (ReflectiveOperationException e) {
            NovaConstants.LOGGER.warn("Mod Menu is loaded but ModsScreen could not open: {}", e.toString());
            open(new NovaModsScreen(this));
        }
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Always consume Escape at title
        if (event.key() == GLFW.GLFW_KEY_ESCAPE) {
            // Returning true here means Screen's default Escape handling, which would close the
            // screen, never runs.
            NovaScreenHelper.consumeTitleEscSpam();
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public void tick() {
        super.tick();
        age += 0.05f;
        logoAppear = NovaUiAnim.approach(logoAppear, 1f, 0.12f);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // Background is drawn in extractRenderState.
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        try {
            NovaTitleBackground.render(graphics, width, height);

            if (trayW > 0 && trayH > 0) {
                NovaUiTheme.fillSoftGlass(graphics, trayX, trayY, trayW, trayH, 12, 0.92f);
            }

            if (logoCx > 0 && logoSize > 0) {
                NovaBrand.drawTitleLogo(graphics, font, logoCx, logoY, logoSize, age, logoAppear);
            }

            // Uses the same left margin as the nav column, recomputed if layout has not run.
            int leftX = navLeftX > 0 ? navLeftX : Math.max(28, (int) (width * 0.055f));
            // Shows "?" when no mod with the id "nova-client" is loaded.
            String modVer = FabricLoader.getInstance().getModContainer("nova-client")
                    .map(c -> c.getMetadata().getVersion().getFriendlyString()).orElse("?");
            String version = "Nova " + modVer + " · Minecraft "
                    + SharedConstants.getCurrentVersion().name()
                    + " · " + FabricLoader.getInstance().getAllMods().size() + " mods";
            graphics.text(font, NovaFonts.text(version), leftX, height - 18, NovaUiTheme.TEXT_DIM, false);

            super.extractRenderState(graphics, mouseX, mouseY, delta);
        } catch (Throwable t) {
            // Recovery path: fonts are marked broken, then the window is cleared and the widgets
            // drawn again, with any second failure swallowed.
            NovaConstants.LOGGER.error("Title screen render failed (recovered)", t);
            NovaFonts.markBroken();
            try {
                graphics.fill(0, 0, Math.max(1, width), Math.max(1, height), 0xFF0A0A12);
                super.extractRenderState(graphics, mouseX, mouseY, delta);
            } catch (Throwable ignored) {
            }
        }
    }
}
