/*
 * Lets the player manage datapacks for one world folder under saves: list the zip files and
 * folders in that world's datapacks directory, turn them on or off by renaming, delete them, and
 * search and install packs through ModrinthClient. init picks a world, rebuildChrome lays out the
 * widgets and the list area, and the refresh methods rebuild the installed list from disk.
 * Searches and installs run asynchronously and share one loading flag; their results are applied
 * on the client thread through minecraft.execute. After a change, tryReloadDatapacks reloads the
 * integrated server's packs, but only when that server has the selected world open. The list is
 * drawn by hand, and hit tests use the same row geometry that drawing uses.
 */
package com.tornemex.ui;

import com.tornemex.NovaConstants;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.util.Mth;
import net.minecraft.world.level.storage.LevelResource;
import org.lwjgl.glfw.GLFW;

/**
 * Datapacks: pick a world, install from Modrinth into saves/{world}/datapacks,
 * enable/disable, delete, and reload in-world when possible.
 */
public class NovaDatapacksScreen extends Screen {

    /**
     * Installed rows are ROW_H tall and 6 pixels apart, so each row takes 42 pixels; browse cards
     * take CARD_H + CARD_GAP = 92. contentHeight, the hit tests and the draw loops all depend on
     * these strides.
     */
    private static final int ROW_H = 36;
    private static final int CARD_H = 84;
    private static final int CARD_GAP = 8;
    /**
     * Side length of the square pack icon on a browse card; the card text starts ICON + 12 pixels
     * to its right.
     */
    private static final int ICON = 44;

    private static final int RADIUS = 10;

    private final Screen parent;
    private enum Tab {
        INSTALLED("Installed"),
        BROWSE("Browse Modrinth");

        final String label;

        Tab(String label) {
            this.label = label;
        }
    }

    private final NovaSpaceBackground background = new NovaSpaceBackground();

    /**
     * init does not reset the tab, so a resize or a return to this screen keeps the current tab,
     * and rebuildChrome lays out controls for it.
     */
    private Tab tab = Tab.INSTALLED;
    private EditBox searchBox;
    private String status = "Pick a world, then install datapacks";
    /**
     * Only one request runs at a time. Searches, installs, and the live-search countdown in tick
     * all check this flag, so a search cannot start during a download, and the other way round.
     */
    private boolean loading;

    /**
     * Folder name of the world under saves; null means no world, and datapacksDir then returns
     * null.
     */
    private String selectedWorldId;
    private final List<String> worldIds = new ArrayList<>();

    private final List<InstalledPack> installed = new ArrayList<>();
    private final List<ModrinthClient.PackHit> browseResults = new ArrayList<>();

    /**
     * Vertical scroll offset in pixels, kept within 0..maxScroll() by clampScroll.
     */
    private double scroll;
    /**
     * Set by rebuildChrome and read by drawing, scrolling and hit tests to find the visible list
     * band.
     */
    private int listTop;
    private int listBottom;
    private int statusY;
    private int cardW;
    private int cardX;
    private int liveSearchTicks = -1;
    /**
     * The last query that was sent. A non-initial search with the same trimmed text is skipped. It
     * is cleared on a tab switch and on a failed search, so the next search always runs.
     */
    private String lastSearched = null;

    /**
     * Recomputed every frame in extractRenderState. The draw code compares entries by reference to
     * highlight the one under the mouse.
     */
    private ModrinthClient.PackHit hoveredHit;
    private InstalledPack hoveredInstalled;

    public NovaDatapacksScreen(Screen parent) {
        super(Component.literal("Datapacks"));
        this.parent = parent;
    }

    /**
     * fileName keeps any ".disabled" suffix, and enabled is just whether the name ends with it,
     * ignoring case. path is the file's location when it was listed, so the record goes stale
     * after a rename.
     */
    private record InstalledPack(String fileName, Path path, boolean enabled, boolean directory) {}

    @Override
    protected void init() {
        // The world list has to be read first, because detectDefaultWorld matches the level name
        // against worldIds and uses the first entry as a fallback.
        refreshWorldList();
        if (selectedWorldId == null || selectedWorldId.isBlank()) {
            selectedWorldId = detectDefaultWorld();
        }
        rebuildChrome();
        refreshInstalled();
        // On a re-init, a search runs only if the Browse tab has no results and no request is
        // running, so results already loaded survive a resize.
        if (tab == Tab.BROWSE && browseResults.isEmpty() && !loading) {
            runBrowseSearch(true);
        }
    }

    @Override
    protected void repositionElements() {
        // rebuildChrome replaces the search box with a new one, so the typed query is kept and put
        // back into the new box.
        String q = searchBox != null ? searchBox.getValue() : "";
        rebuildChrome();
        if (searchBox != null) {
            searchBox.setValue(q);
        }
    }

    private void refreshWorldList() {
        worldIds.clear();
        Path saves = FabricLoader.getInstance().getGameDir().resolve("saves");
        if (!Files.isDirectory(saves)) {
            return;
        }
        try (Stream<Path> stream = Files.list(saves)) {
            // Hidden folders are skipped, and the names are sorted ignoring case, which sets the
            // order that cycleWorld steps through.
            stream.filter(Files::isDirectory)
                    .map(p -> p.getFileName().toString())
                    .filter(n -> !n.startsWith("."))
                    .sorted(String.CASE_INSENSITIVE_ORDER)
                    .forEach(worldIds::add);
        } catch (Exception e) {
            NovaConstants.LOGGER.warn("Failed to list worlds for datapacks", e);
        }
    }

    private String detectDefaultWorld() {
        // Uses the screen's minecraft field when it is set, and otherwise the client singleton.
        net.minecraft.client.Minecraft mc = this.minecraft != null ? this.minecraft : net.minecraft.client.Minecraft.getInstance();
        net.minecraft.client.server.IntegratedServer server = mc != null ? mc.getSingleplayerServer() : null;
        // With an integrated server running, the world's folder name is tried first, then its
        // level name. Without a server, the first folder in alphabetical order is used, or null
        // when saves has no worlds.
        if (server != null) {
            try {
                Path root = server.getWorldPath(LevelResource.ROOT);
                if (root != null) {
                    // The root path ends in a "." segment, so it is normalized before the folder
                    // name is read.
                    root = root.toAbsolutePath().normalize();
                    String name = root.getFileName() != null ? root.getFileName().toString() : null;
                    if (name != null && !name.isBlank()) {
                        return name;
                    }
                }
            } catch (Throwable ignored) {}
            try {
                String level = server.getWorldData().getLevelName();
                if (level != null && !level.isBlank()) {
                    // Match folder name if possible
                    for (String id : worldIds) {
                        // The level name is matched to an existing folder ignoring case, so the
                        // returned id has the folder's own spelling.
                        if (id.equalsIgnoreCase(level)) return id;
                    }
                    // The level name is returned as it is even when no folder matches it.
                    return level;
                }
            } catch (Throwable ignored) {}
        }
        return worldIds.isEmpty() ? null : worldIds.get(0);
    }

    private Path datapacksDir() {
        if (selectedWorldId == null || selectedWorldId.isBlank()) {
            return null;
        }
        // For example, with selectedWorldId "MyWorld" this gives
        // <gameDir>/saves/MyWorld/datapacks.
        return FabricLoader.getInstance().getGameDir()
                .resolve("saves")
                .resolve(selectedWorldId)
                .resolve("datapacks");
    }

    private void rebuildChrome() {
        // Every widget is removed and built again, the old search box included. With width 800:
        // cardW = 600, cardX = 100. With width 400: cardW = 360, cardX = 20.
        clearWidgets();
        int pad = 20;
        cardW = Math.min(600, width - pad * 2);
        cardX = (width - cardW) / 2;

        int tabGap = 8;
        // Two equal tabs with an 8 pixel gap; with cardW 600 each is (600 - 8) / 2 = 296 wide.
        int tabW = (cardW - tabGap) / 2;
        int tabY = 34;
        int tabH = 26;
        addRenderableWidget(tabButton(cardX, tabY, tabW, tabH, Tab.INSTALLED));
        addRenderableWidget(tabButton(cardX + tabW + tabGap, tabY, tabW, tabH, Tab.BROWSE));

        int y = tabY + tabH + 8;
        // World + folder row
        int worldBtnW = Math.min(160, cardW / 3);
        String worldLabel = selectedWorldId == null ? "No world" : trim(selectedWorldId, 18);
        addRenderableWidget(NovaMenuButton.toolbar(cardX, y, worldBtnW, 24, "", "World: " + worldLabel, b -> cycleWorld()));
        int openW = 100;
        addRenderableWidget(NovaMenuButton.toolbar(cardX + worldBtnW + 8, y, openW, 24, "", "Open Folder", b -> openDatapacksFolder()));
        int reloadW = 88;
        // Passes null, so the reload only re-reads the pack list and adds no new selection.
        addRenderableWidget(NovaMenuButton.toolbar(cardX + worldBtnW + 8 + openW + 8, y, reloadW, 24, "", "Reload", b -> tryReloadDatapacks(null)));
        int backW = 72;
        int backX = cardX + cardW - backW;
        addRenderableWidget(NovaMenuButton.toolbar(backX, y, backW, 24, "", "Back", b -> goBack()));

        y += 28;

        if (tab == Tab.BROWSE) {
            int btnW = 88;
            // The field is never narrower than 120 pixels, even when the card is too narrow for
            // both the field and the button.
            int fieldW = Math.max(120, cardW - btnW - 8);
            searchBox = new EditBox(font, cardX, y, fieldW, 24, Component.literal("Search datapacks"));
            searchBox.setMaxLength(80);
            searchBox.setHint(Component.literal("Search datapacks on Modrinth..."));
            // Each edit restarts a 6-tick countdown. tick() fires the search when the counter
            // drops below 0, which is 7 ticks after the last keystroke (or after a running
            // request ends). A value of -1 means nothing is pending.
            searchBox.setResponder(s -> liveSearchTicks = 6);
            addRenderableWidget(searchBox);
            // Gives the search box focus, so typing goes straight into it when Browse opens.
            setInitialFocus(searchBox);
            addRenderableWidget(NovaMenuButton.toolbar(cardX + fieldW + 8, y, btnW, 24, "", "Search", b -> runBrowseSearch(false)));
            y += 28;
        } else {
            searchBox = null;
            addRenderableWidget(NovaMenuButton.toolbar(cardX, y, 120, 24, "", "Refresh List", b -> {
                refreshWorldList();
                refreshInstalled();
                // The status is always overwritten here, because refreshInstalled only replaces a
                // status that still holds a default or world message.
                status = installed.isEmpty() ? "No datapacks in this world yet — Browse to install" : installed.size() + " datapack(s) in " + selectedWorldId;
            }));
            y += 28;
        }

        // The status line sits 4 pixels under the last control row, and the list starts 16 pixels
        // below that and ends 24 pixels above the screen bottom. The scroll is clamped again
        // because a new height can lower maxScroll.
        statusY = y + 4;
        listTop = statusY + 16;
        listBottom = height - 24;
        clampScroll();
    }

    private NovaMenuButton tabButton(int x, int y, int w, int h, Tab t) {
        if (tab == t) {
            // The active tab is drawn in the accent style. Clicking it does nothing, because
            // switchTab returns early when the tab is already selected.
            return NovaMenuButton.accent(x, y, w, h, "", t.label, b -> switchTab(t));
        }
        return NovaMenuButton.toolbar(x, y, w, h, "", t.label, b -> switchTab(t));
    }

    private void switchTab(Tab t) {
        if (tab == t) return;
        tab = t;
        scroll = 0;
        // Cleared so the first search after a tab switch is not skipped as a repeat.
        lastSearched = null;
        rebuildChrome();
        if (tab == Tab.INSTALLED) {
            refreshInstalled();
        } else if (browseResults.isEmpty()) {
            runBrowseSearch(true);
        }
    }

    private void cycleWorld() {
        if (worldIds.isEmpty()) {
            refreshWorldList();
            if (worldIds.isEmpty()) {
                status = "No worlds found in saves/";
                return;
            }
        }
        // indexOf gives -1 when the selected id is not in the list, for example a level name with
        // no matching folder, so the cycle starts at index 0. With 3 worlds and idx 2, (2 + 1) % 3
        // = 0 wraps back to the first.
        int idx = selectedWorldId == null ? -1 : worldIds.indexOf(selectedWorldId);
        idx = (idx + 1) % worldIds.size();
        selectedWorldId = worldIds.get(idx);
        scroll = 0;
        rebuildChrome();
        refreshInstalled();
        status = "World: " + selectedWorldId + " · " + installed.size() + " pack(s)";
    }

    private void refreshInstalled() {
        installed.clear();
        Path dir = datapacksDir();
        if (dir == null) {
            status = "Create or open a world first";
            return;
        }
        try {
            // Just viewing a world creates its datapacks folder if it is missing.
            Files.createDirectories(dir);
            try (Stream<Path> stream = Files.list(dir)) {
                // Keeps every non-hidden directory, plus files ending in .zip or .zip.disabled,
                // ignoring case. Any other file is not listed.
                stream.filter(p -> {
                            String n = p.getFileName().toString();
                            if (n.startsWith(".")) return false;
                            if (Files.isDirectory(p)) return true;
                            return n.toLowerCase(java.util.Locale.ROOT).endsWith(".zip")
                                    || n.toLowerCase(java.util.Locale.ROOT).endsWith(".zip.disabled");
                        })
                        .sorted(Comparator.comparing(p -> p.getFileName().toString().toLowerCase(java.util.Locale.ROOT)))
                        .forEach(p -> {
                            String name = p.getFileName().toString();
                            boolean disabled = name.toLowerCase(java.util.Locale.ROOT).endsWith(".disabled");
                            installed.add(new InstalledPack(name, p, !disabled, Files.isDirectory(p)));
                        });
            }
            // The status is replaced only when it is blank or still holds the starting "Pick" hint
            // or a "World:" message. Results of toggle, delete and install stay on screen.
            if (status == null || status.isBlank() || status.startsWith("Pick") || status.startsWith("World:")) {
                status = installed.isEmpty()
                        ? "Empty — switch to Browse and install a datapack"
                        : installed.size() + " datapack(s) · click to enable/disable";
            }
        } catch (Exception e) {
            status = "Could not read datapacks: " + e.getMessage();
        }
    }

    private void openDatapacksFolder() {
        Path dir = datapacksDir();
        if (dir == null) {
            status = "No world selected";
            return;
        }
        try {
            Files.createDirectories(dir);
            openPathInOs(dir);
            status = "Opened " + dir;
        } catch (Exception e) {
            status = "Could not open folder: " + e.getMessage();
        }
    }

    private static void openPathInOs(Path dir) throws Exception {
        // Picks explorer.exe, open or xdg-open from the os.name property. The process is started
        // and not waited for; a failure to start is thrown to openDatapacksFolder, which shows it
        // in the status.
        String os = System.getProperty("os.name", "").toLowerCase(java.util.Locale.ROOT);
        if (os.contains("win")) {
            new ProcessBuilder("explorer.exe", dir.toAbsolutePath().toString()).start();
        } else if (os.contains("mac")) {
            new ProcessBuilder("open", dir.toAbsolutePath().toString()).start();
        } else {
            new ProcessBuilder("xdg-open", dir.toAbsolutePath().toString()).start();
        }
    }

    private void runBrowseSearch(boolean initial) {
        // Returns at once while any request, a download included, is running.
        if (loading) return;
        String q = searchBox != null ? searchBox.getValue().trim() : "";
        // An initial search always runs; with no search box it uses the empty query. A user search
        // with the same trimmed text as the last one is skipped.
        if (!initial && lastSearched != null && lastSearched.equals(q)) return;
        lastSearched = q;
        loading = true;
        status = initial ? "Loading popular datapacks..." : "Searching Modrinth...";

        // The completion callback may run on any thread, so all list and status changes are handed
        // to the client thread with mc.execute. If the screen has no minecraft reference, the
        // result is not applied.
        ModrinthClient.searchDatapacks(q).whenComplete((hits, err) -> {
            var mc = this.minecraft;
            if (mc == null) return;
            mc.execute(() -> {
                loading = false;
                browseResults.clear();
                // Each new result set starts scrolled to the top.
                scroll = 0;
                if (err != null) {
                    // A failed query is not kept as searched, so the same text can be retried.
                    lastSearched = null;
                    status = "Search failed: " + err.getMessage();
                } else {
                    browseResults.addAll(hits);
                    status = browseResults.isEmpty()
                            ? "No datapacks found"
                            : browseResults.size() + " datapacks · click to install into " + (selectedWorldId != null ? selectedWorldId : "world");
                }
            });
        });
    }

    private void installHit(ModrinthClient.PackHit hit) {
        if (loading) return;
        Path dir = datapacksDir();
        if (dir == null) {
            status = "Select a world first (World button)";
            return;
        }
        loading = true;
        status = "Downloading " + hit.title() + "...";

        // On success, installDatapack reports "display|fileName". The text is split at the last
        // pipe, so "Cool Pack|cool.zip" gives display "Cool Pack" and fileName "cool.zip". With no
        // pipe, the whole message is shown and fileName stays null.
        ModrinthClient.installDatapack(hit.projectId(), hit.title(), dir).whenComplete((msg, err) -> {
            var mc = this.minecraft;
            if (mc == null) return;
            mc.execute(() -> {
                loading = false;
                if (err != null) {
                    status = "Failed: " + err.getMessage();
                    return;
                }
                // msg format: "Name|filename.zip" on success
                String display = msg;
                String fileName = null;
                int pipe = msg != null ? msg.lastIndexOf('|') : -1;
                if (pipe >= 0) {
                    display = msg.substring(0, pipe);
                    fileName = msg.substring(pipe + 1);
                }
                // Refreshes the list before attempting a reload, so the new file shows even when
                // no reload is possible. The reload's own status, when it sets one, replaces this.
                refreshInstalled();
                status = "✓ " + display + " · enabled if you're in that world";
                // fileName is passed so the reload can add the new pack to the selected ids. When
                // it is null, the reload only rescans.
                tryReloadDatapacks(fileName);
            });
        });
    }

    private void toggleInstalled(InstalledPack pack) {
        try {
            Path path = pack.path();
            String name = pack.fileName();
            Path parent = path.getParent();
            if (pack.enabled()) {
                // Turning a pack off adds ".disabled": "pack.zip" becomes "pack.zip.disabled", and
                // refreshInstalled then lists it as off.
                Path target = parent.resolve(name.endsWith(".disabled") ? name : name + ".disabled");
                Files.move(path, target);
                status = "Disabled " + name + " · Reload if in-world";
            } else {
                // Turning a pack on removes the suffix, matched ignoring case, so
                // "pack.zip.disabled" becomes "pack.zip".
                String on = name.toLowerCase(java.util.Locale.ROOT).endsWith(".disabled")
                        ? name.substring(0, name.length() - ".disabled".length())
                        : name;
                Path target = parent.resolve(on);
                Files.move(path, target);
                status = "Enabled " + on + " · Reload if in-world";
                // Only turning a pack on asks for a reload that selects it; after turning one off,
                // the status asks the user to reload.
                tryReloadDatapacks(on);
            }
            // The list is read again because the record still holds the old path after the move.
            refreshInstalled();
        } catch (Exception e) {
            status = "Toggle failed: " + e.getMessage();
        }
    }

    private void deleteInstalled(InstalledPack pack) {
        try {
            // Folder packs are deleted with all their contents, and zip packs as a single file.
            if (Files.isDirectory(pack.path())) {
                deleteRecursive(pack.path());
            } else {
                Files.deleteIfExists(pack.path());
            }
            status = "Deleted " + pack.fileName();
            refreshInstalled();
            // Reloads with no preferred file, so when no server runs the "Deleted" status stays as
            // it is.
            tryReloadDatapacks(null);
        } catch (Exception e) {
            status = "Delete failed: " + e.getMessage();
        }
    }

    private static void deleteRecursive(Path dir) throws Exception {
        if (!Files.exists(dir)) return;
        try (Stream<Path> walk = Files.walk(dir)) {
            // A child path sorts after its parent, so reverse order deletes the contents before
            // their folder. For a, a/b and a/b/c.json, the order is c.json, b, a.
            List<Path> all = walk.sorted(Comparator.reverseOrder()).toList();
            for (Path p : all) {
                Files.deleteIfExists(p);
            }
        }
    }

    /**
     * Best-effort reload when the client is in the same single-player world we're editing.
     */
    private void tryReloadDatapacks(String preferFileName) {
        // Reloads only when the integrated server has the selected world open. Without a server
        // nothing is reloaded, and a hint is shown only when a file was just installed or turned
        // on.
        var mc = this.minecraft;
        if (mc == null) return;
        var server = mc.getSingleplayerServer();
        if (server == null) {
            if (preferFileName != null) {
                status = "Installed. Open the world and press Reload (or rejoin) to apply.";
            }
            return;
        }
        String openName = null;
        try {
            // The folder name of the open world is compared with selectedWorldId case-sensitively.
            // If the name cannot be found, the reload goes ahead.
            Path root = server.getWorldPath(LevelResource.ROOT);
            if (root != null) root = root.toAbsolutePath().normalize();
            if (root != null && root.getFileName() != null) {
                openName = root.getFileName().toString();
            }
        } catch (Throwable ignored) {}
        if (openName != null && selectedWorldId != null && !openName.equals(selectedWorldId)) {
            status = "Installed for " + selectedWorldId + " (not the open world). Open that world to use it.";
            return;
        }
        // The pack repository is changed on the server thread, and status updates go back to the
        // client thread.
        server.execute(() -> {
            try {
                PackRepository repo = server.getPackRepository();
                // Rescans the repository first, so a file just written is known before getPack is
                // checked.
                repo.reload();
                // Copies the current selection, so packs already enabled stay enabled and new ids
                // are only added to it.
                Collection<String> selected = new ArrayList<>(repo.getSelectedIds());
                if (preferFileName != null) {
                    // Only candidate ids that the repository actually holds are added.
                    for (String id : candidatePackIds(preferFileName)) {
                        if (repo.getPack(id) != null && !selected.contains(id)) {
                            selected.add(id);
                        }
                    }
                }
                // This is a looser match over "file/" ids that ignores case, so ids that match
                // neither exact candidate only by case can still be selected.
                for (var pack : repo.getAvailablePacks()) {
                    String id = pack.getId();
                    if (id != null && id.startsWith("file/") && !selected.contains(id) && preferFileName != null
                            && idMatchesFile(id, preferFileName)) {
                        selected.add(id);
                    }
                }
                // Applies the whole selection list to the server's resources.
                server.reloadResources(selected);
                mc.execute(() -> status = "Datapacks reloaded");
            } catch (Throwable t) {
                NovaConstants.LOGGER.warn("Datapack reload failed", t);
                mc.execute(() -> status = "Installed — rejoin world or run /reload to apply");
            }
        });
    }

    /**
     * Matches the whole id, ignoring case, on both the full name and the name with ".zip" removed.
     * For example, "pack.zip" matches "file/Pack.zip" or "file/pack", not "file/backpack.zip".
     */
    private static boolean idMatchesFile(String packId, String fileName) {
        String base = fileName;
        if (base.toLowerCase(java.util.Locale.ROOT).endsWith(".zip")) {
            base = base.substring(0, base.length() - 4);
        }
        return packId.equalsIgnoreCase("file/" + fileName) || packId.equalsIgnoreCase("file/" + base);
    }

    /**
     * For example, "pack.zip" gives ["file/pack.zip", "file/pack"]. The ".zip" check ignores case,
     * so "Pack.ZIP" also gets "file/Pack".
     */
    private static List<String> candidatePackIds(String fileName) {
        List<String> out = new ArrayList<>();
        out.add("file/" + fileName);
        if (fileName.toLowerCase(java.util.Locale.ROOT).endsWith(".zip")) {
            out.add("file/" + fileName.substring(0, fileName.length() - 4));
        }
        return out;
    }

    /**
     * Total list height without a trailing gap: 3 installed rows give 3 * 42 - 6 = 120, and 3
     * browse cards give 3 * 92 - 8 = 268.
     */
    private int contentHeight() {
        if (tab == Tab.INSTALLED) {
            if (installed.isEmpty()) return 0;
            return installed.size() * (ROW_H + 6) - 6;
        }
        if (browseResults.isEmpty()) return 0;
        return browseResults.size() * (CARD_H + CARD_GAP) - CARD_GAP;
    }

    /**
     * For example, 268 pixels of content in a 200 pixel band gives a maximum scroll of 68; content
     * shorter than the band gives 0.
     */
    private int maxScroll() {
        return Math.max(0, contentHeight() - Math.max(0, listBottom - listTop));
    }

    private void clampScroll() {
        this.scroll = Mth.clamp(this.scroll, 0, maxScroll());
    }

    /**
     * Turns a mouse position into an installed row. With listTop 120 and scroll 0, my = 170 gives
     * localY 50, row 1 (50 / 42), top 42, and a hit because 50 <= 78. With my = 160, localY is 40
     * in row 0, which is past 36, so the click falls in the gap and returns null.
     */
    private InstalledPack installedAt(double mx, double my) {
        if (tab != Tab.INSTALLED) return null;
        if (mx < cardX || mx > cardX + cardW || my < listTop || my > listBottom) return null;
        double localY = my - listTop + scroll;
        if (localY < 0) return null;
        int row = (int) (localY / (ROW_H + 6));
        if (row < 0 || row >= installed.size()) return null;
        int top = row * (ROW_H + 6);
        if (localY > top + ROW_H) return null;
        return installed.get(row);
    }

    /**
     * The same mapping as installedAt, with a 92 pixel stride. For example, localY 90 is in card 0
     * but past its height of 84, so it returns null.
     */
    private ModrinthClient.PackHit browseAt(double mx, double my) {
        if (tab != Tab.BROWSE) return null;
        if (mx < cardX || mx > cardX + cardW || my < listTop || my > listBottom) return null;
        double localY = my - listTop + scroll;
        if (localY < 0) return null;
        int idx = (int) (localY / (CARD_H + CARD_GAP));
        if (idx < 0 || idx >= browseResults.size()) return null;
        int top = idx * (CARD_H + CARD_GAP);
        if (localY > top + CARD_H) return null;
        return browseResults.get(idx);
    }

    /**
     * Builds the Delete button rectangle again with the same numbers drawInstalled uses, so the
     * two must change together. indexOf finds the row by record equality.
     */
    private boolean isDeleteHit(InstalledPack pack, double mx, double my) {
        int idx = installed.indexOf(pack);
        if (idx < 0) return false;
        int y = listTop - (int) scroll + idx * (ROW_H + 6);
        int delW = 56;
        int delX = cardX + cardW - 12 - delW;
        int delY = y + 8;
        return mx >= delX && mx < delX + delW && my >= delY && my < delY + 20;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontal, double vertical) {
        // The wheel scrolls 28 pixels per step, but only when the pointer is over the list's
        // vertical band.
        if (mouseY >= listTop && mouseY <= listBottom) {
            scroll -= vertical * 28;
            clampScroll();
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontal, vertical);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        // Widgets handle the click first, so buttons above the list take priority over the rows.
        if (super.mouseClicked(event, doubled)) return true;

        if (tab == Tab.INSTALLED) {
            InstalledPack pack = installedAt(event.x(), event.y());
            if (pack != null) {
                if (isDeleteHit(pack, event.x(), event.y())) {
                    deleteInstalled(pack);
                } else {
                    toggleInstalled(pack);
                }
                return true;
            }
        } else {
            ModrinthClient.PackHit hit = browseAt(event.x(), event.y());
            // A click on a card while a request runs is not consumed, and no install starts.
            if (hit != null && !loading) {
                installHit(hit);
                return true;
            }
        }
        return false;
    }

    private void goBack() {
        if (minecraft == null) return;
        // Leaves for the screen that NovaScreenHelper.safeReturn gives for the parent.
        minecraft.setScreen(NovaScreenHelper.safeReturn(parent, minecraft));
    }

    @Override
    public void onClose() {
        goBack();
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Escape is checked before the search box gets the key, so it always leaves the screen.
        if (event.key() == GLFW.GLFW_KEY_ESCAPE) {
            goBack();
            return true;
        }
        // The focused search box takes keys first. The Browse-only search key runs only when the
        // box does not consume it.
        if (searchBox != null && searchBox.keyPressed(event)) return true;
        if (event.key() == 257 && tab == Tab.BROWSE) {
            runBrowseSearch(false);
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public void tick() {
        super.tick();
        background.tick(1f);
        // The countdown waits while a request runs, so a query typed meanwhile is still searched.
        if (liveSearchTicks >= 0 && !loading) {
            liveSearchTicks--;
            if (liveSearchTicks < 0 && tab == Tab.BROWSE) {
                runBrowseSearch(false);
            }
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        background.render(graphics, width, height);
        NovaUiTheme.drawCentered(graphics, font, NovaFonts.title("Datapacks"), width / 2, 12, 0xFFFFFFFF);
        NovaUiTheme.drawCentered(graphics, font, NovaFonts.text(status), width / 2, statusY, NovaUiTheme.TEXT_DIM);

        // Clamped every frame, because an async result can shrink the list while the user is
        // scrolled down.
        clampScroll();
        hoveredHit = browseAt(mouseX, mouseY);
        hoveredInstalled = installedAt(mouseX, mouseY);

        if (tab == Tab.INSTALLED) {
            drawInstalled(graphics, mouseX, mouseY);
        } else {
            drawBrowse(graphics);
        }

        // Fade bands show that there is more content above or below; the 2 pixel margin keeps them
        // hidden at the ends.
        if (scroll > 2) {
            graphics.fillGradient(cardX, listTop, cardX + cardW, listTop + 14, 0xCC050510, 0x00050510);
        }
        if (scroll < maxScroll() - 2) {
            graphics.fillGradient(cardX, listBottom - 14, cardX + cardW, listBottom, 0x00050510, 0xCC050510);
        }

        super.extractRenderState(graphics, mouseX, mouseY, delta);
    }

    private void drawInstalled(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        if (installed.isEmpty()) {
            NovaUiTheme.drawCentered(g, font, NovaFonts.text("No datapacks yet — open Browse Modrinth"),
                    width / 2, (listTop + listBottom) / 2, 0xFFAAAAAA);
            return;
        }
        // Rows outside the band are skipped, but y still advances, so the rows that are drawn stay
        // at the positions the hit tests expect.
        int y = listTop - (int) scroll;
        for (InstalledPack pack : installed) {
            if (y + ROW_H < listTop || y > listBottom) {
                y += ROW_H + 6;
                continue;
            }
            boolean hover = pack == hoveredInstalled;
            int bg = hover ? 0xE01A1A24 : 0xCC12121A;
            int border = pack.enabled() ? (hover ? 0x88A29BFE : 0x44A29BFE) : NovaUiTheme.CARD_BORDER;
            NovaUiTheme.fillRoundedBorder(g, cardX, y, cardW, ROW_H, RADIUS, bg, border);

            String badge = pack.enabled() ? "ON" : "OFF";
            int badgeColor = pack.enabled() ? 0xFF6EE7B7 : 0xFF888899;
            g.text(font, Component.literal(badge), cardX + 12, y + 13, badgeColor, false);

            String label = pack.fileName();
            // The label shows the name without ".disabled"; the ON/OFF badge shows the state.
            if (label.toLowerCase(java.util.Locale.ROOT).endsWith(".disabled")) {
                label = label.substring(0, label.length() - ".disabled".length());
            }
            String kind = pack.directory() ? "folder" : "zip";
            g.text(font, Component.literal(trim(label, 40)), cardX + 48, y + 8, 0xFFFFFFFF, false);
            g.text(font, Component.literal(kind + (hover ? " · click toggle" : "")), cardX + 48, y + 20,
                    0xFF8892B0, false);

            int delW = 56;
            int delX = cardX + cardW - 12 - delW;
            int delY = y + 8;
            boolean delHover = mouseX >= delX && mouseX < delX + delW && mouseY >= delY && mouseY < delY + 20;
            NovaUiTheme.fillRoundedBorder(g, delX, delY, delW, 20, 8,
                    delHover ? 0xCC5B1A1A : 0x99161620,
                    delHover ? 0x88FF6B6B : 0x33FFFFFF);
            int tw = font.width("Delete");
            g.text(font, Component.literal("Delete"), delX + (delW - tw) / 2, delY + 6, 0xFFFFB4B4, false);

            y += ROW_H + 6;
        }
    }

    private void drawBrowse(GuiGraphicsExtractor g) {
        // While the first request loads with no results, the hint is not shown and the list area
        // stays empty.
        if (browseResults.isEmpty() && !loading) {
            NovaUiTheme.drawCentered(g, font, NovaFonts.text("Search Modrinth for datapacks"),
                    width / 2, (listTop + listBottom) / 2, 0xFFAAAAAA);
            return;
        }
        int y = listTop - (int) scroll;
        for (ModrinthClient.PackHit hit : browseResults) {
            if (y + CARD_H < listTop || y > listBottom) {
                y += CARD_H + CARD_GAP;
                continue;
            }
            drawBrowseCard(g, hit, cardX, y, cardW, CARD_H, hit == hoveredHit);
            y += CARD_H + CARD_GAP;
        }
    }

    private void drawBrowseCard(GuiGraphicsExtractor g, ModrinthClient.PackHit hit, int x, int y, int w, int h, boolean hovered) {
        int bg = hovered ? 0xE01A1A24 : 0xCC12121A;
        int border = hovered ? 0x66A29BFE : NovaUiTheme.CARD_BORDER;
        NovaUiTheme.fillRoundedBorder(g, x, y, w, h, RADIUS, bg, border);

        int pad = 12;
        int iconX = x + pad;
        int iconY = y + pad;
        // With no cached icon yet, a placeholder tile is drawn. If drawing the texture throws, it
        // falls back to the plain tile.
        Identifier icon = PackIconCache.get(hit.projectId(), hit.iconUrl());
        if (icon != null) {
            try {
                g.blit(RenderPipelines.GUI_TEXTURED, icon, iconX, iconY, 0, 0, ICON, ICON, ICON, ICON);
            } catch (Exception e) {
                NovaUiTheme.fillRounded(g, iconX, iconY, ICON, ICON, 8, 0xFF1A1A28);
            }
        } else {
            NovaUiTheme.fillRounded(g, iconX, iconY, ICON, ICON, 8, 0xFF1A1A28);
            NovaUiTheme.drawCentered(g, font, Component.literal("DP"), iconX + ICON / 2, iconY + ICON / 2 - 4, NovaUiTheme.ACCENT);
        }

        int textX = iconX + ICON + 12;
        g.text(font, Component.literal(trim(hit.title(), 36)), textX, y + 12, 0xFFFFFFFF, false);

        String desc = trim(hit.description().replace('\n', ' '), 48);
        g.text(font, Component.literal(desc), textX, y + 26, 0xFFA0A8C0, false);

        // The author part is left out when the author is empty.
        String stats = "↓ " + formatCount(hit.downloads())
                + (hit.author().isEmpty() ? "" : "  ·  " + hit.author());
        g.text(font, Component.literal(stats), textX, y + h - 18, 0xFF8892B0, false);

        if (hovered) {
            String tip = loading ? "..." : "Click to install";
            int tw = font.width(tip);
            g.text(font, Component.literal(tip), x + w - pad - tw, y + h - 18, NovaUiTheme.ACCENT_2, false);
        }
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // no-op — space background only
    }

    /**
     * Strings longer than max are cut to max - 1 characters plus an ellipsis: trim("abcdef", 4)
     * gives "abc…". null gives "".
     */
    private static String trim(String s, int max) {
        if (s == null) return "";
        if (s.length() <= max) return s;
        return s.substring(0, Math.max(1, max - 1)) + "…";
    }

    private static String formatCount(long n) {
        // For example, 2_500_000 gives "2.5M" and 1234 gives "1.2K". String.format uses the
        // default locale, so the decimal mark can differ.
        if (n >= 1_000_000) return String.format("%.1fM", n / 1_000_000.0);
        if (n >= 1_000) return String.format("%.1fK", n / 1_000.0);
        return Long.toString(n);
    }
}
