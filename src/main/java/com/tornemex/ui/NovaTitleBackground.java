/*
 * Shows the title-screen backdrop and keeps a small library of user images for it. ensureLoaded
 * compares the image file at customPath with the cached state (ready, usingCustom, sourceKey).
 * When they differ it decodes that file, or a bundled resource, and registers the result under
 * TEX_ID; render then draws it. Library images live in libraryDir as id.png, and index.json lists
 * them with the active id; applying an entry copies its image over customPath, so ensureLoaded
 * only ever reads that one path. The file picker runs on a daemon thread guarded by PICKING and
 * hands its result back to the client thread through mc.execute.
 */
package com.tornemex.ui;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.platform.NativeImage;
import com.tornemex.NovaConstants;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;

/** Nova title screen backdrop with an optional custom image and an image library. */
public final class NovaTitleBackground {
   /**
    * Tried first by loadBundled; BUNDLED_FALLBACK is used only when this resource is missing or
    * cannot be decoded.
    */
   private static final Identifier BUNDLED_PATH = Identifier.fromNamespaceAndPath("nova-client", "textures/gui/menu_stars.png");
   private static final Identifier BUNDLED_FALLBACK = Identifier.fromNamespaceAndPath("nova-client", "textures/gui/title_bg_default.png");
   /**
    * One texture id is shared by every backdrop load; each reload releases whatever is registered
    * here before registering the new image.
    */
   private static final Identifier TEX_ID = Identifier.fromNamespaceAndPath("nova-client", "dynamic/title_bg");
   private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
   private static final int FALLBACK_W = 1920;
   private static final int FALLBACK_H = 1080;
   /**
    * Upper bound on library entries; importAndApply trims the oldest entries beyond this and
    * deletes their image files.
    */
   private static final int MAX_LIBRARY = 32;
   /**
    * True while a picker thread is running, so a second open request is ignored; the thread's
    * finally block clears it on every exit path.
    */
   private static final AtomicBoolean PICKING = new AtomicBoolean(false);
   /**
    * The cache that ensureLoaded checks: false means the next call reloads, and render fills a
    * plain colour instead of drawing.
    */
   private static boolean ready;
   private static boolean usingCustom;
   private static int texW = FALLBACK_W;
   /**
    * Drawn size of the loaded image, kept at least 1 so the divisions in render never divide by
    * zero.
    */
   private static int texH = FALLBACK_H;
   /**
    * Last-modified millis of the custom file, 0 when there is none, or -2 when its timestamp could
    * not be read; reset paths set Long.MIN_VALUE together with ready=false to force a reload.
    */
   private static long sourceKey = Long.MIN_VALUE;
   /**
    * Updated by listLibrary from the index, by import, apply and delete; null means no library
    * entry is active.
    */
   private static String activeLibraryId = null;

   private NovaTitleBackground() {
   }

   /**
    * One library image: id names the file id.png in libraryDir, and created is epoch millis (0
    * when the index lacks it).
    */
   public static record BgEntry(String id, String name, long created) {
      public Path imagePath() {
         return libraryDir().resolve(id + ".png");
      }
   }

   public static Path configDir() {
      return FabricLoader.getInstance().getConfigDir().resolve("nova-client");
   }

   public static Path customPath() {
      return configDir().resolve("title_bg.png");
   }

   public static Path libraryDir() {
      return configDir().resolve("title_bgs");
   }

   public static Path indexPath() {
      return libraryDir().resolve("index.json");
   }

   public static boolean hasCustom() {
      return Files.isRegularFile(customPath());
   }

   public static String getActiveLibraryId() {
      return activeLibraryId;
   }

   /**
    * Runs on every render, so the usual cost is one file check and one timestamp read. Changing
    * the custom file's modification time, for example by overwriting title_bg.png, changes key and
    * causes a reload on the next frame.
    */
   public static void ensureLoaded() {
      Minecraft mc = Minecraft.getInstance();
      if (mc != null) {
         Path custom = customPath();
         boolean wantCustom = Files.isRegularFile(custom);
         long key;
         try {
            key = wantCustom ? Files.getLastModifiedTime(custom).toMillis() : 0L;
         } catch (IOException e) {
            // If the timestamp cannot be read, the custom file is treated as absent and the
            // bundled image is loaded instead.
            key = -2L;
            wantCustom = false;
         }

         // Reload when nothing is loaded yet, when the custom file appeared or disappeared, or
         // when its timestamp moved.
         if (!ready || usingCustom != wantCustom || sourceKey != key) {
            NativeImage image = null;

            try {
               if (wantCustom) {
                  image = decode(Files.readAllBytes(custom));
               }

               // A custom file that fails to decode falls back to the bundled image, and the state
               // is recorded as not custom.
               if (image == null) {
                  wantCustom = false;
                  image = loadBundled(mc);
               }

               // Neither the custom nor the bundled image could be decoded; ready stays false, so
               // the next call tries again.
               if (image == null) {
                  ready = false;
                  return;
               }

               // The old texture is released before the new one is registered under the same id.
               releaseRegistered(mc, TEX_ID);
               DynamicTexture tex = new DynamicTexture(() -> "nova_title_bg", image);
               mc.getTextureManager().register(TEX_ID, tex);
               tex.upload();
               texW = Math.max(1, image.getWidth());
               texH = Math.max(1, image.getHeight());
               usingCustom = wantCustom;
               sourceKey = key;
               ready = true;
               NovaConstants.LOGGER.info(
                  "Title background ready {}x{} custom={}",
                  texW, texH, usingCustom
               );
            } catch (Exception e) {
               NovaConstants.LOGGER.warn("Failed to load title background: {}", e.toString());
               ready = false;
               // After a failure ready stays false and the decoded image is closed.
               if (image != null) {
                  try {
                     image.close();
                  } catch (Exception closeError) {
                  }
               }
            }
         }
      }
   }

   /**
    * Releases only when something is registered under id; any error from the texture manager is
    * swallowed.
    */
   private static void releaseRegistered(Minecraft mc, Identifier id) {
      try {
         AbstractTexture old = mc.getTextureManager().getTexture(id);
         if (old != null) {
            mc.getTextureManager().release(id);
         }
      } catch (Exception ignored) {
      }
   }

   private static NativeImage loadBundled(Minecraft mc) {
      NativeImage img = loadResource(mc, BUNDLED_PATH);
      if (img != null) {
         return img;
      }
      return loadResource(mc, BUNDLED_FALLBACK);
   }

   /**
    * Returns null when the resource is absent or anything fails. After decode returns null, the
    * raw bytes are also given to NativeImage.read directly, which covers inputs shorter than
    * decode's 24-byte minimum.
    */
   private static NativeImage loadResource(Minecraft mc, Identifier path) {
      try {
         Optional<Resource> res = mc.getResourceManager().getResource(path);
         if (res.isPresent()) {
            try (InputStream in = res.get().open()) {
               byte[] bytes = in.readAllBytes();
               NativeImage img = decode(bytes);
               if (img != null) {
                  return img;
               }
               return NativeImage.read(bytes);
            }
         } else {
            return null;
         }
      } catch (Exception e) {
         NovaConstants.LOGGER.warn("Bundled title bg {} failed: {}", path, e.toString());
         return null;
      }
   }

   /**
    * The custom file is deleted before writeActiveId runs, so a missing index is not migrated from
    * the file being removed. The forced reload then finds no custom file and loads the bundled
    * image.
    */
   public static void resetToDefault() {
      try {
         Files.deleteIfExists(customPath());
      } catch (IOException e) {
         NovaConstants.LOGGER.warn("Could not remove custom title background: {}", e.toString());
      }

      activeLibraryId = null;
      writeActiveId(null);
      ready = false;
      sourceKey = Long.MIN_VALUE;
      usingCustom = false;
      ensureLoaded();
   }

   public static void openPicker() {
      openPickerAndImport(null);
   }

   /**
    * Only one picker at a time: compareAndSet fails while PICKING is set, and the call then
    * returns without doing anything. Importing happens on the picker thread, while the reload and
    * onDone are posted to the client thread through mc.execute.
    */
   public static void openPickerAndImport(Runnable onDone) {
      if (PICKING.compareAndSet(false, true)) {
         Thread t = new Thread(() -> {
            try {
               String picked = pickImagePathNative();
               if (picked != null && !picked.isBlank()) {
                  // Surrounding whitespace and double quotes are removed from the picker output
                  // before it becomes a path.
                  Path src = Path.of(picked.trim().replace("\"", ""));
                  // Returning here still passes through finally, so PICKING is cleared.
                  if (!Files.isRegularFile(src)) {
                     return;
                  }

                  String name = src.getFileName().toString();
                  String id = importAndApply(src, name);
                  Minecraft mc = Minecraft.getInstance();
                  if (mc != null) {
                     mc.execute(() -> {
                        // Forces ensureLoaded to reload even if the copied file's timestamp
                        // matches the cached key.
                        ready = false;
                        sourceKey = Long.MIN_VALUE;
                        ensureLoaded();
                        if (onDone != null) {
                           onDone.run();
                        }

                        NovaConstants.LOGGER.info("Imported title background id={} name={}", id, name);
                     });
                  }
                  return;
               }
            } catch (Exception e) {
               NovaConstants.LOGGER.warn("Could not set custom title background: {}", e.toString());
            } finally {
               PICKING.set(false);
            }
         }, "nova-title-bg-picker");
         // As a daemon thread, a dialog left open does not keep the JVM running at exit.
         t.setDaemon(true);
         t.start();
      }
   }

   /**
    * Stores the image as a new library entry, makes it the active custom file and rewrites the
    * index. The new entry goes first, so the list stays newest-first. Throws IOException when
    * directories, copies or the index write fail.
    */
   public static String importAndApply(Path src, String displayName) throws IOException {
      Files.createDirectories(libraryDir());
      // A 12-character hex id taken from a random UUID with its dashes removed.
      String id = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
      Path destLib = libraryDir().resolve(id + ".png");
      Path destActive = customPath();
      Files.createDirectories(destActive.getParent());
      // When ImageIO cannot read or write the source, the original bytes are copied unchanged
      // under the .png name; decode later also tries NativeImage.read on such files.
      if (!saveAsRgbaPng(src, destLib)) {
         Files.copy(src, destLib, StandardCopyOption.REPLACE_EXISTING);
      }

      // Listed before the copy below, so a background from before the library is kept as an entry.
      List<BgEntry> list = new ArrayList<>(listLibrary());
      Files.copy(destLib, destActive, StandardCopyOption.REPLACE_EXISTING);
      list.add(0, new BgEntry(id, sanitizeName(displayName), System.currentTimeMillis()));

      // Keep the library bounded: drop the oldest entries and their images.
      while (list.size() > MAX_LIBRARY) {
         BgEntry drop = list.remove(list.size() - 1);

         try {
            Files.deleteIfExists(drop.imagePath());
         } catch (IOException ignored) {
         }
      }

      activeLibraryId = id;
      writeIndex(list, id);
      return id;
   }

   /**
    * Reads index.json. When there is no index, an existing custom file is migrated into a
    * one-entry library. As a side effect it sets activeLibraryId from a non-null activeId. Entries
    * whose image file is missing are skipped, and any parse error (such as an entry without "id")
    * returns an empty list.
    */
   public static List<BgEntry> listLibrary() {
      try {
         List<BgEntry> out;
         if (!Files.isRegularFile(indexPath())) {
            return migrateLegacyIfNeeded();
         } else {
            String raw = Files.readString(indexPath(), StandardCharsets.UTF_8);
            JsonObject root = GSON.fromJson(raw, JsonObject.class);
            if (root == null) {
               return new ArrayList<>();
            } else {
               if (root.has("activeId") && !root.get("activeId").isJsonNull()) {
                  activeLibraryId = root.get("activeId").getAsString();
               }

               JsonArray arr = root.has("entries") ? root.getAsJsonArray("entries") : new JsonArray();
               out = new ArrayList<>();

               for (int i = 0; i < arr.size(); i++) {
                  JsonObject o = arr.get(i).getAsJsonObject();
                  String id = o.get("id").getAsString();
                  String name = o.has("name") ? o.get("name").getAsString() : id;
                  long created = o.has("created") ? o.get("created").getAsLong() : 0L;
                  // Entries are kept only while their image exists, so a missing file drops the
                  // entry from the index the next time it is written.
                  if (Files.isRegularFile(libraryDir().resolve(id + ".png"))) {
                     out.add(new BgEntry(id, name, created));
                  }
               }

               return out;
            }
         }
      } catch (Exception e) {
         NovaConstants.LOGGER.warn("Could not read title bg library: {}", e.toString());
         return new ArrayList<>();
      }
   }

   /**
    * Makes a "legacy" entry from a custom file that exists without an index, copying it only if
    * legacy.png is not already there. It writes the index, so later calls read that index instead
    * of migrating again. Any error returns the list built so far.
    */
   private static List<BgEntry> migrateLegacyIfNeeded() {
      List<BgEntry> out = new ArrayList<>();

      try {
         if (!Files.isRegularFile(customPath())) {
            return out;
         } else {
            String id = "legacy";
            Path lib = libraryDir().resolve(id + ".png");
            Files.createDirectories(libraryDir());
            if (!Files.isRegularFile(lib)) {
               Files.copy(customPath(), lib, StandardCopyOption.REPLACE_EXISTING);
            }

            out.add(new BgEntry(id, "Imported background", Files.getLastModifiedTime(customPath()).toMillis()));
            writeIndex(out, id);
            activeLibraryId = id;
            return out;
         }
      } catch (Exception ignored) {
         return out;
      }
   }

   /**
    * Copies the entry's image over customPath, because ensureLoaded reads only that file, then
    * records the id and forces a reload. An unknown id, meaning no image file, returns silently.
    */
   public static void applyLibraryEntry(String id) {
      try {
         Path lib = libraryDir().resolve(id + ".png");
         if (!Files.isRegularFile(lib)) {
            return;
         }

         Files.createDirectories(customPath().getParent());
         Files.copy(lib, customPath(), StandardCopyOption.REPLACE_EXISTING);
         activeLibraryId = id;
         writeActiveId(id);
         ready = false;
         sourceKey = Long.MIN_VALUE;
         ensureLoaded();
      } catch (Exception e) {
         NovaConstants.LOGGER.warn("Could not apply library bg {}: {}", id, e.toString());
      }
   }

   /**
    * The image is deleted first, so the listLibrary call below already leaves it out; removeIf
    * also removes the entry if the listing still had it. Deleting the active entry also deletes
    * the custom file and reloads, which brings back the bundled image.
    */
   public static void deleteLibraryEntry(String id) {
      try {
         Files.deleteIfExists(libraryDir().resolve(id + ".png"));
         List<BgEntry> list = new ArrayList<>(listLibrary());
         list.removeIf(entry -> entry.id().equals(id));
         // listLibrary has just refreshed activeLibraryId from the index, so this comparison uses
         // the stored active id.
         String nextActive = activeLibraryId;
         if (id.equals(activeLibraryId)) {
            nextActive = null;
            Files.deleteIfExists(customPath());
            ready = false;
            sourceKey = Long.MIN_VALUE;
            usingCustom = false;
            ensureLoaded();
         }

         writeIndex(list, nextActive);
         activeLibraryId = nextActive;
      } catch (Exception e) {
         NovaConstants.LOGGER.warn("Could not delete library bg {}: {}", id, e.toString());
      }
   }

   /**
    * Rewrites the index with one entry's name changed and cleaned by sanitizeName; an id that is
    * not found leaves the entries unchanged, but the index is still rewritten.
    */
   public static void renameLibraryEntry(String id, String newName) {
      try {
         List<BgEntry> list = new ArrayList<>();

         for (BgEntry e : listLibrary()) {
            if (e.id().equals(id)) {
               list.add(new BgEntry(e.id(), sanitizeName(newName), e.created()));
            } else {
               list.add(e);
            }
         }

         writeIndex(list, activeLibraryId);
      } catch (Exception e) {
         NovaConstants.LOGGER.warn("Could not rename library bg {}: {}", id, e.toString());
      }
   }

   /**
    * Rewrites the index with the current entries and the given active id; every failure is
    * swallowed.
    */
   private static void writeActiveId(String id) {
      try {
         List<BgEntry> list = listLibrary();
         // listLibrary set the active id from the old index; it is the given one from now on.
         activeLibraryId = id;
         writeIndex(list, id);
      } catch (Exception ignored) {
      }
   }

   /**
    * Replaces index.json as a whole. A null active id is written as JSON null, which listLibrary
    * reads as leaving activeLibraryId unchanged.
    */
   private static void writeIndex(List<BgEntry> entries, String activeId) throws IOException {
      Files.createDirectories(libraryDir());
      JsonObject root = new JsonObject();
      if (activeId != null) {
         root.addProperty("activeId", activeId);
      } else {
         root.add("activeId", JsonNull.INSTANCE);
      }

      JsonArray arr = new JsonArray();

      for (BgEntry ex : entries) {
         JsonObject o = new JsonObject();
         o.addProperty("id", ex.id());
         o.addProperty("name", ex.name());
         o.addProperty("created", ex.created());
         arr.add(o);
      }

      root.add("entries", arr);
      Files.writeString(indexPath(), GSON.toJson(root), StandardCharsets.UTF_8);
   }

   /**
    * Example: "  My Stars  " becomes "My Stars", a 60-character name keeps its first 48
    * characters, and null or blank gives "Background".
    */
   private static String sanitizeName(String name) {
      if (name != null && !name.isBlank()) {
         String n = name.trim();
         return n.length() > 48 ? n.substring(0, 48) : n;
      }
      return "Background";
   }

   /**
    * Returns false when ImageIO cannot read the source or has no PNG writer, or on any error;
    * importAndApply then copies the raw file instead.
    */
   private static boolean saveAsRgbaPng(Path src, Path dest) {
      try {
         BufferedImage bi = ImageIO.read(src.toFile());
         if (bi == null) {
            return false;
         }

         // Drawing into it converts any source colour model.
         BufferedImage argb = new BufferedImage(bi.getWidth(), bi.getHeight(), BufferedImage.TYPE_INT_ARGB);
         Graphics2D g = argb.createGraphics();
         g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
         g.drawImage(bi, 0, 0, null);
         g.dispose();
         return ImageIO.write(argb, "png", dest.toFile());
      } catch (Exception e) {
         NovaConstants.LOGGER.warn("Could not re-encode title background: {}", e.toString());
         return false;
      }
   }

   /**
    * Only Windows has a dialog. Elsewhere it opens the config folder with xdg-open and returns
    * null, so the picker thread imports nothing. A file dropped at customPath is then picked up by
    * ensureLoaded's timestamp check.
    */
   private static String pickImagePathNative() {
      String os = System.getProperty("os.name", "").toLowerCase();
      if (os.contains("win")) {
         return pickWindows();
      }
      // No native picker elsewhere: open the config folder so the user can drop the file in.
      try {
         Path dir = customPath().getParent();
         Files.createDirectories(dir);
         new ProcessBuilder("xdg-open", dir.toString()).start();
      } catch (Exception ignored) {
      }

      NovaConstants.LOGGER.info("Drop a PNG as {} then reopen the title screen", customPath());
      return null;
   }

   /**
    * Runs a Windows Forms open-file dialog through PowerShell in single-threaded apartment mode,
    * which that dialog needs, and returns the chosen path written to stdout. A cancelled dialog
    * writes nothing, which gives null. Error output is merged into the same text, and the caller
    * drops any text that is not an existing file.
    */
   private static String pickWindows() {
      String ps = "Add-Type -AssemblyName System.Windows.Forms; $f = New-Object System.Windows.Forms.OpenFileDialog; $f.Filter = 'Images (*.png;*.jpg;*.jpeg)|*.png;*.jpg;*.jpeg'; $f.Title = 'Import Nova title background'; $f.Multiselect = $false; if ($f.ShowDialog() -eq [System.Windows.Forms.DialogResult]::OK) { [Console]::Out.Write($f.FileName) }";

      try {
         Process p = new ProcessBuilder("powershell.exe", "-NoProfile", "-STA", "-ExecutionPolicy", "Bypass", "-Command", ps)
            .redirectErrorStream(true)
            .start();
         // Waits up to 180 seconds for the dialog. On timeout the process is killed and the result
         // is null; the output is read only once the process has ended.
         boolean finished = p.waitFor(180L, TimeUnit.SECONDS);
         if (!finished) {
            p.destroyForcibly();
            return null;
         } else {
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
            return out.isEmpty() ? null : out;
         }
      } catch (Exception e) {
         NovaConstants.LOGGER.warn("Windows file picker failed: {}", e.toString());
         return null;
      }
   }

   /**
    * Calls ensureLoaded on each frame, so file changes show up without a restart. The tint and the
    * two edge gradients are drawn on top whether or not an image is loaded.
    */
   public static void render(GuiGraphicsExtractor g, int width, int height) {
      ensureLoaded();
      if (!ready) {
         g.fill(0, 0, width, height, 0xFF0A1020);
      } else {
         // Cover the screen while keeping the aspect ratio, centred.
         float scale = Math.max((float)width / texW, (float)height / texH);
         // Example: a 1000x1000 screen with a 1920x1080 image gives scale = max(0.521, 0.926) =
         // 0.926, so dw=1778, dh=1000 and ox=-389; the sides are cropped evenly.
         int dw = Math.max(1, Math.round(texW * scale));
         int dh = Math.max(1, Math.round(texH * scale));
         int ox = (width - dw) / 2;
         int oy = (height - dh) / 2;

         try {
            // Throwable is caught, errors included, and the second blit form is tried; if that
            // also fails, the plain colour is drawn instead.
            g.blit(RenderPipelines.GUI_TEXTURED, TEX_ID, ox, oy, 0.0F, 0.0F, dw, dh, texW, texH, texW, texH);
         } catch (Throwable blitError) {
            try {
               g.blit(TEX_ID, ox, ox + dw, oy, oy + dh, 0.0F, 1.0F, 0.0F, 1.0F);
            } catch (Throwable fallbackError) {
               NovaConstants.LOGGER.warn("Title bg blit failed: {}", fallbackError.toString());
               g.fill(0, 0, width, height, 0xFF0A1020);
            }
         }
      }

      // A translucent black wash over the whole screen, then a 52-pixel darkening at the top and a
      // 48-pixel darkening at the bottom.
      g.fill(0, 0, width, height, 0x48000000);
      g.fillGradient(0, 0, width, 52, 0x66000000, 0);
      g.fillGradient(0, height - 48, width, height, 0, 0x99000000);
   }

   /**
    * Registers a downscaled copy of one library image under an id derived from the entry id,
    * replacing any earlier thumbnail for that entry. Returns null when there is no client, the
    * file is missing or decoding fails; blitThumb draws a placeholder for null.
    */
   public static Identifier loadThumb(String id, int maxSize) {
      Minecraft mc = Minecraft.getInstance();
      if (mc == null) {
         return null;
      } else {
         Identifier tid = Identifier.fromNamespaceAndPath("nova-client", "dynamic/title_bg_thumb_" + id);

         try {
            Path path = libraryDir().resolve(id + ".png");
            if (!Files.isRegularFile(path)) {
               return null;
            }

            byte[] bytes = Files.readAllBytes(path);
            NativeImage full = decode(bytes);
            if (full == null) {
               return null;
            }

            NativeImage scaled = downscale(full, maxSize);
            // The full image is closed only when downscale made a new one; otherwise that same
            // image goes into the texture.
            if (scaled != full) {
               try {
                  full.close();
               } catch (Exception ignored) {
               }
            }

            releaseRegistered(mc, tid);
            DynamicTexture tex = new DynamicTexture(() -> "nova_title_thumb_" + id, scaled);
            mc.getTextureManager().register(tid, tex);
            tex.upload();
            return tid;
         } catch (Exception e) {
            NovaConstants.LOGGER.warn("Thumb load failed for {}: {}", id, e.toString());
            return null;
         }
      }
   }

   /**
    * The texture size is passed as w by h, so the whole thumbnail is stretched to the rectangle
    * whatever its pixel size. A null texture, or two failed blits, gives a flat placeholder fill.
    */
   public static void blitThumb(GuiGraphicsExtractor g, Identifier tex, int x, int y, int w, int h) {
      if (tex == null) {
         g.fill(x, y, x + w, y + h, 0xFF1A1A28);
      } else {
         try {
            g.blit(RenderPipelines.GUI_TEXTURED, tex, x, y, 0.0F, 0.0F, w, h, w, h, w, h);
         } catch (Throwable blitError) {
            try {
               g.blit(tex, x, x + w, y, y + h, 0.0F, 1.0F, 0.0F, 1.0F);
            } catch (Throwable fallbackError) {
               g.fill(x, y, x + w, y + h, 0xFF1A1A28);
            }
         }
      }
   }

   /**
    * Fits the image inside a maxSize square while keeping its aspect ratio; example: 1920x1080
    * with maxSize 128 gives scale 0.0667 and 128x72. Images already within the box, and any
    * failure, return src itself.
    */
   private static NativeImage downscale(NativeImage src, int maxSize) {
      int sw = src.getWidth();
      int sh = src.getHeight();
      if (sw <= maxSize && sh <= maxSize) {
         return src;
      } else {
         float scale = Math.min((float)maxSize / sw, (float)maxSize / sh);
         int nw = Math.max(1, Math.round(sw * scale));
         int nh = Math.max(1, Math.round(sh * scale));

         try {
            BufferedImage bi = new BufferedImage(sw, sh, BufferedImage.TYPE_INT_ARGB);

            // Copies the pixels one by one into an ARGB image so Java2D can do the bilinear
            // resize.
            for (int y = 0; y < sh; y++) {
               for (int x = 0; x < sw; x++) {
                  bi.setRGB(x, y, src.getPixel(x, y));
               }
            }

            BufferedImage out = new BufferedImage(nw, nh, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = out.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(bi, 0, 0, nw, nh, null);
            g.dispose();
            return fromBuffered(out);
         } catch (Exception ignored) {
            return src;
         }
      }
   }

   private static NativeImage decode(byte[] bytes) {
      // Null or fewer than 24 bytes gives null at once. Otherwise ImageIO is tried first and
      // NativeImage.read second; null means both failed.
      if (bytes != null && bytes.length >= 24) {
         try {
            BufferedImage bi = ImageIO.read(new ByteArrayInputStream(bytes));
            if (bi != null) {
               return fromBuffered(bi);
            }
         } catch (Exception ignored) {
         }

         try {
            return NativeImage.read(bytes);
         } catch (Exception e) {
            return null;
         }
      } else {
         return null;
      }
   }

   /**
    * Redraws the source into TYPE_INT_ARGB so getRGB returns the same pixel layout for every
    * source colour model, then copies it pixel by pixel into a new NativeImage of the same size.
    */
   private static NativeImage fromBuffered(BufferedImage src) {
      int nw = src.getWidth();
      int nh = src.getHeight();
      BufferedImage argb = new BufferedImage(nw, nh, BufferedImage.TYPE_INT_ARGB);
      Graphics2D g = argb.createGraphics();
      g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
      g.drawImage(src, 0, 0, null);
      g.dispose();
      NativeImage image = new NativeImage(nw, nh, true);

      for (int y = 0; y < nh; y++) {
         for (int x = 0; x < nw; x++) {
            image.setPixel(x, y, argb.getRGB(x, y));
         }
      }

      return image;
   }
}
