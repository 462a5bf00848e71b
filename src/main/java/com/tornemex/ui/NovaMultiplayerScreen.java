/*
 * Builds a custom multiplayer menu on top of the vanilla server browser by writing its private
 * state through the JoinMultiplayerAccessor mixin. init loads the saved server list, starts LAN
 * detection, creates the server list widget and search box, and stores the Join, Edit and Delete
 * buttons in the parent's fields. It ends by calling onSelectedChange so the inherited selection
 * logic can update those stored buttons. Add, edit and direct-connect first put a ServerData into
 * the shared editing-server slot and then open a vanilla dialog whose callback is the accessor's.
 * Every frame draws the space background, list fades, footer panel and title before the widgets.
 */
package com.tornemex.ui;

import com.mojang.logging.LogUtils;
import com.tornemex.mixin.JoinMultiplayerAccessor;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.DirectJoinServerScreen;
import net.minecraft.client.gui.screens.ManageServerScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.gui.screens.multiplayer.ServerSelectionList;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.ServerList;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.client.server.LanServerDetection;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;

/**
 * Multiplayer server list and menu to edit servers (add, edit, delete).
 * Branded Nova menu; uses JoinMultiplayerScreen logic via accessor.
 */
@SuppressWarnings("all")
public class NovaMultiplayerScreen extends JoinMultiplayerScreen {
    /**
     * Used only to report a LAN detector that fails to start.
     */
    private static final Logger LOGGER = LogUtils.getLogger();
    private final NovaSpaceBackground background = new NovaSpaceBackground();
    private EditBox searchBox;
    /**
     * Tick clock that grows by 0.05 per tick and drives the scanning dots, the text pulse and the
     * watermark.
     */
    private float age;
    /**
     * Title entrance progress, eased from 0 toward 1 in tick and reset on every init.
     */
    private float titleAppear;

    public NovaMultiplayerScreen(Screen parent) {
        super(parent);
    }

    /**
     * The cast only works while the mixin is applied to JoinMultiplayerScreen; without it every
     * call here throws ClassCastException.
     */
    private JoinMultiplayerAccessor acc() {
        return (JoinMultiplayerAccessor) this;
    }

    @Override
    protected void init() {
        // init can run more than once on the same instance, so old widgets are cleared first to
        // avoid stacking duplicates.
        clearWidgets();
        age = 0f;
        titleAppear = 0f;

        JoinMultiplayerAccessor accessor = acc();
        // A fresh ServerList is loaded from disk on every init, so Refresh picks up changes made
        // elsewhere.
        ServerList servers = new ServerList(this.minecraft);
        servers.load();
        accessor.nova$setServers(servers);

        LanServerDetection.LanServerList lanList = new LanServerDetection.LanServerList();
        accessor.nova$setLanServerList(lanList);
        // A detector that fails to start is only logged and is never stored, so the screen still
        // opens, just without LAN results.
        try {
            LanServerDetection.LanServerDetector detector = new LanServerDetection.LanServerDetector(lanList);
            detector.start();
            accessor.nova$setLanServerDetector(detector);
        } catch (Exception e) {
            LOGGER.warn("Unable to start LAN server detection: {}", e.getMessage());
        }

        int headerH = 52;
        int footerH = 76;
        int listTop = headerH;
        // The list fills the space between a 52 px header and a 76 px footer but never drops below
        // 40 px; at height 480 it is 352 px tall, and at height 150 it stays at 40.
        int listH = Math.max(40, this.height - headerH - footerH);
        this.serverSelectionList = new ServerSelectionList(this, this.minecraft, this.width, listH, listTop, 36);
        this.serverSelectionList.updateOnlineServers(servers);
        this.serverSelectionList.updateSizeAndPosition(this.width, listH, 0, listTop);
        this.addRenderableWidget(this.serverSelectionList);

        // The search box is 40 px narrower than the screen on each side, capped at 280; a 300 px
        // wide screen gives 220.
        int searchW = Math.min(280, this.width - 80);
        this.searchBox = new EditBox(
                this.font,
                this.width / 2 - searchW / 2,
                28,
                searchW,
                18,
                Component.literal("Search")
        );
        this.searchBox.setHint(Component.literal("Search servers..."));
        this.searchBox.setMaxLength(64);
        this.searchBox.setResponder(this::onSearch);
        this.addRenderableWidget(this.searchBox);

        // Two centred button rows: three wide buttons on the first and four narrow ones on the
        // second. At 854x480 the top row starts at x 257 and y 420, and the bottom row at x 255
        // and y 448.
        int row1Y = this.height - 60;
        int row2Y = this.height - 32;
        int gap = 8;
        int topW = 108;
        int botW = 80;
        int btnH = 24;
        int topTotal = topW * 3 + gap * 2;
        int botTotal = botW * 4 + gap * 3;
        int topX = this.width / 2 - topTotal / 2;
        int botX = this.width / 2 - botTotal / 2;

        NovaMenuButton select = NovaMenuButton.menu(
                        topX,
                        row1Y,
                        topW,
                        btnH,
                        "",
                        "Join Server",
                        b -> {
                            ServerSelectionList.Entry entry = this.serverSelectionList.getSelected();
                            // A join starts only with a selected entry and a true
                            // JoinGuard.tryBeginJoin, so repeated clicks do not start a second
                            // join.
                            if (entry != null && JoinGuard.tryBeginJoin()) {
                                entry.join();
                            }
                        })
                .withAppearDelay(0.12f);
        // Join, Edit and Delete are stored in the parent's fields so that onSelectedChange can act
        // on them.
        accessor.nova$setSelectButton(select);
        this.addRenderableWidget(select);

        this.addRenderableWidget(NovaMenuButton.menu(
                        topX + topW + gap,
                        row1Y,
                        topW,
                        btnH,
                        "",
                        "Direct Connection",
                        b -> {
                            // The editing slot is filled before the dialog opens, and the same
                            // instance is handed to the dialog, so the dialog and the accessor's
                            // callback share one object.
                            accessor.nova$setEditingServer(new ServerData(I18n.get("selectServer.defaultName"), "", ServerData.Type.OTHER));
                            this.minecraft.setScreen(new DirectJoinServerScreen(
                                    this,
                                    accessor::nova$directJoinCallback,
                                    accessor.nova$getEditingServer()
                            ));
                        })
                .withAppearDelay(0.15f));

        this.addRenderableWidget(NovaMenuButton.menu(
                        topX + (topW + gap) * 2,
                        row1Y,
                        topW,
                        btnH,
                        "",
                        "Add Server",
                        b -> {
                            // A blank entry is stored as the edit target, so the add dialog starts
                            // with empty name and address fields.
                            accessor.nova$setEditingServer(new ServerData("", "", ServerData.Type.OTHER));
                            this.minecraft.setScreen(new ManageServerScreen(
                                    this,
                                    Component.translatable("manageServer.add.title"),
                                    accessor::nova$addServerCallback,
                                    accessor.nova$getEditingServer()
                            ));
                        })
                .withAppearDelay(0.18f));

        NovaMenuButton edit = NovaMenuButton.menu(
                        botX,
                        row2Y,
                        botW,
                        btnH,
                        "",
                        "Edit",
                        b -> {
                            ServerSelectionList.Entry entry = this.serverSelectionList.getSelected();
                            // Only saved-server entries can be edited; LAN entries and an empty
                            // selection do nothing.
                            if (entry instanceof ServerSelectionList.OnlineServerEntry online) {
                                ServerData current = online.getServerData();
                                // The dialog edits a copy made with copyFrom, so the listed
                                // ServerData is not changed while the dialog is open.
                                ServerData editing = new ServerData(current.name, current.ip, ServerData.Type.OTHER);
                                editing.copyFrom(current);
                                accessor.nova$setEditingServer(editing);
                                this.minecraft.setScreen(new ManageServerScreen(
                                        this,
                                        Component.translatable("manageServer.edit.title"),
                                        accessor::nova$editServerCallback,
                                        editing
                                ));
                            }
                        })
                .withAppearDelay(0.21f);
        accessor.nova$setEditButton(edit);
        this.addRenderableWidget(edit);

        NovaMenuButton delete = NovaMenuButton.menu(
                        botX + botW + gap,
                        row2Y,
                        botW,
                        btnH,
                        "",
                        "Delete",
                        b -> {
                            ServerSelectionList.Entry entry = this.serverSelectionList.getSelected();
                            if (entry instanceof ServerSelectionList.OnlineServerEntry online) {
                                String serverName = online.getServerData().name;
                                // The delete confirmation opens only for a saved server whose name
                                // is non-null, because that name is shown in the warning text.
                                if (serverName != null) {
                                    this.minecraft.setScreen(new ConfirmScreen(
                                            accessor::nova$deleteCallback,
                                            Component.translatable("selectServer.deleteQuestion"),
                                            Component.translatable("selectServer.deleteWarning", serverName),
                                            Component.translatable("selectServer.deleteButton"),
                                            CommonComponents.GUI_CANCEL
                                    ));
                                }
                            }
                        })
                .withAppearDelay(0.24f);
        accessor.nova$setDeleteButton(delete);
        this.addRenderableWidget(delete);

        this.addRenderableWidget(NovaMenuButton.menu(
                        botX + (botW + gap) * 2,
                        row2Y,
                        botW,
                        btnH,
                        "",
                        "Refresh",
                        b -> {
                            // Refresh opens a new instance, which runs init again, reloading
                            // servers and restarting LAN detection; a missing last screen falls
                            // back to a new title screen.
                            Screen parent = accessor.nova$getLastScreen();
                            this.minecraft.setScreen(new NovaMultiplayerScreen(parent != null ? parent : new NovaTitleScreen()));
                        })
                .withAppearDelay(0.27f));

        this.addRenderableWidget(NovaMenuButton.accent(
                        botX + (botW + gap) * 3,
                        row2Y,
                        botW,
                        btnH,
                        "",
                        "Back",
                        b -> {
                            if (this.minecraft != null) {
                                this.minecraft.setScreen(new NovaTitleScreen());
                            }
                        })
                .withAppearDelay(0.30f));

        // Runs after the buttons are registered so that the inherited logic sees them and sets
        // their state from the current (initially empty) selection.
        this.onSelectedChange();
    }

    @Override
    public void onClose() {
        // Closing always leads to the Nova title screen, not to the stored last screen.
        if (this.minecraft != null) {
            this.minecraft.setScreen(new NovaTitleScreen());
        }
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (event.key() == GLFW.GLFW_KEY_ESCAPE) {
            // An Escape within 280 ms of the previous accepted title-menu Escape is swallowed, so
            // a held or repeated key does not bounce through several menus.
            if (NovaScreenHelper.consumeTitleEscSpam()) {
                return true;
            }
            this.onClose();
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    protected void repositionElements() {
        // Resize can arrive before init has built the list; nothing is laid out until then.
        if (this.serverSelectionList == null) {
            return;
        }
        // Uses the same header, footer and search-box sizes as init; change both places together.
        int headerH = 52;
        int footerH = 76;
        int listTop = headerH;
        int listH = Math.max(40, this.height - headerH - footerH);
        this.serverSelectionList.updateSizeAndPosition(this.width, listH, 0, listTop);
        if (this.searchBox != null) {
            int searchW = Math.min(280, this.width - 80);
            this.searchBox.setX(this.width / 2 - searchW / 2);
            this.searchBox.setY(28);
            this.searchBox.setWidth(searchW);
        }
    }

    private void onSearch(String text) {
        // Each text change reloads the list widget from the full saved server list, and does
        // nothing until init has stored both the servers and the list.
        ServerList all = acc().nova$getServers();
        if (all == null || this.serverSelectionList == null) {
            return;
        }
        this.serverSelectionList.updateOnlineServers(all);
    }

    @Override
    public void tick() {
        super.tick();
        age += 0.05f;
        // The title eases toward fully shown; the space background advances once per tick.
        titleAppear = NovaUiAnim.smooth(titleAppear, 1f, 0.08f, 0.05f);
        background.tick(1f);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        background.render(graphics, width, height);

        // The fades sit just below the header and just above the footer panel, so rows appear to
        // fade in and out at the list edges.
        int listTop = 52;
        int listBottom = height - 72;
        graphics.fillGradient(0, listTop, width, listTop + 14, 0x88000000, 0x00000000);
        graphics.fillGradient(0, listBottom - 14, width, listBottom, 0x00000000, 0x88000000);

        NovaUiTheme.fillSoftGlass(graphics, 14, height - 74, width - 28, 68, 14, 0.95f);

        float appear = NovaUiAnim.easeOutQuint(titleAppear);
        int cx = width / 2;
        String title = "Play Multiplayer";
        // The title slides 10 px down to its resting y of 10 while its alpha rises, starting at y
        // 20 when appear is 0.
        int titleY = 10 + (int) ((1f - appear) * 10f);
        NovaUiTheme.drawCenteredTitle(graphics, font, title, cx, titleY, NovaUiAnim.withAlpha(0xFFFFFF, appear));

        // The dot count steps from 0 to 3 and wraps, changing about every 6.7 ticks; the text
        // alpha pulses between 0.4 and 1.0.
        int dots = (int) (age * 3f) % 4;
        String scan = "Scanning for games on your local network" + ".".repeat(dots);
        NovaUiTheme.drawCentered(graphics, font, NovaFonts.text(scan), cx, listBottom - 16, NovaUiAnim.withAlpha(NovaUiTheme.TEXT_DIM, 0.7f + 0.3f * Mth.sin(age * 2f)));

        NovaBrand.drawCornerWatermark(graphics, font, width, height, age);
        // The widgets are drawn last so they sit over the custom background and panel.
        super.extractRenderState(graphics, mouseX, mouseY, delta);
    }

    /**
     * Left empty because the space background is already drawn in extractRenderState; the default
     * backdrop would cover it.
     */
    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
    }
}
