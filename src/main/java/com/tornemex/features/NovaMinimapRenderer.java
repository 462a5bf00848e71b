/*
 * Draws a round minimap on the HUD that rotates with the player. render sizes and places the
 * widget from HudLayout, refreshes a square block-colour cache with ensureTerrainCache, paints it
 * through drawTerrain, and then overlays a crosshair, entity dots and the player marker. The cache
 * arrays and their origin are static state shared by the scanner and sampleTerrain, so a sample
 * only means something against the origin written by the latest scan. In light HUD mode both the
 * scan and the terrain pass are skipped. The screen-to-world and world-to-screen mappings use
 * inverse angle formulas, so the player's facing is always at the top.
 */
package com.tornemex.features;

import com.tornemex.ui.NovaUiTheme;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.MapColor;

/**
 * In-HUD minimap with a cached per-block terrain heightmap behind player/entity dots.
 *
 * <p>The terrain is cached around the player and drawn with filled quads.
 */
public final class NovaMinimapRenderer {
  private NovaMinimapRenderer() {}

  /**
   * World radius in blocks that maps onto the map radius. Entities farther away are not drawn,
   * terrain samples reach no farther, and CACHE_RADIUS matches it.
   */
  private static final float RANGE = 48;

  /** Cache half size in blocks. Full grid is (2R+1)^2 columns. */
  private static final int CACHE_RADIUS = 48;
  /**
   * With radius 48 this is 97, so each array holds 9409 columns.
   */
  private static final int CACHE_SIZE = CACHE_RADIUS * 2 + 1;
  private static final int SCAN_INTERVAL_TICKS = 4;
  private static final int VOID_COLOR = 0xFF1A1A28;
  private static final int UNLOADED_COLOR = 0xFF12121A;

  /** ARGB map colour per cached world column ([z * SIZE + x]). */
  private static final int[] terrainArgb = new int[CACHE_SIZE * CACHE_SIZE];
  /** Top surface Y for shading at [z * SIZE + x]. */
  private static final short[] terrainHeight = new short[CACHE_SIZE * CACHE_SIZE];
  /**
   * World block coordinates of cache index (0, 0); sampleTerrain subtracts these to find a column.
   */
  private static int cacheOriginX;
  private static int cacheOriginZ;
  /** Sentinel meaning no scan has happened yet. */
  private static int lastScanTick = -1073741824;
  /**
   * Player column and level identity recorded at the last scan, compared on each call to decide
   * whether to rescan.
   */
  private static int lastPlayerBlockX = Integer.MIN_VALUE;
  private static int lastPlayerBlockZ = Integer.MIN_VALUE;
  private static int lastLevelHash;

  public static void render(GuiGraphicsExtractor g, Minecraft client) {
    if (!FeatureConfig.minimap) return;
    if (client.player == null || client.level == null) return;
    boolean light = FpsBoostRuntime.lightenNovaHud;
    // Widget edge in GUI pixels: 96 scaled by the HUD scale and never below 64, so at scale 2.5 it
    // is 240.
    int size = Math.max(64, Math.round(96 * HudLayout.hudScale));
    int pad = 4;
    int x = HudLayout.px(HudLayout.minimapX);
    int y = HudLayout.py(HudLayout.minimapY);
    int sw = client.getWindow().getGuiScaledWidth(), sh = client.getWindow().getGuiScaledHeight();
    // Keeps the square at least pad pixels inside the screen. The inner max stops the upper bound
    // from dropping below the lower one when the screen is smaller than the widget.
    x = Mth.clamp(x, pad, Math.max(pad, sw - size - pad));
    y = Mth.clamp(y, pad, Math.max(pad, sh - size - pad));
    int cx = x + size / 2, cy = y + size / 2;
    // r is the rim radius, and mapR leaves two more pixels so terrain and dots stay inside the
    // rim, with 8 as a floor; at size 96, r is 45 and mapR is 43.
    int r = size / 2 - 3;
    int mapR = Math.max(8, r - 2);

    // Light mode skips the scan entirely, so the cache is not refreshed until light mode is turned
    // off.
    if (!light) {
      ensureTerrainCache(client);
    }
    NovaUiTheme.fillSoftGlass(g, x, y, size, size, size / 2, 0.85f);

    float yawRad = client.player.getYRot() * Mth.DEG_TO_RAD;

    if (!light) {
      drawTerrain(g, client, cx, cy, mapR, yawRad);
    }

    // Soft rim.
    drawRing(g, cx, cy, r, 0x66A29BFE);
    drawRing(g, cx, cy, r - 1, 0x33000000);

    // Faint crosshair through the centre, inset four pixels from the rim; the caret drawn at the
    // top marks the facing direction.
    g.fill(cx - r + 4, cy, cx + r - 4, cy + 1, 0x22FFFFFF);
    g.fill(cx, cy - r + 4, cx + 1, cy + r - 4, 0x22FFFFFF);
    g.text(client.font, "^", cx - 2, cy - r + 2, 0xFFE17055, true);

    // Entities (under player dot).
    try {
      // Any exception here ends the entity pass for this frame only, and drawing continues with
      // the player marker.
      for (Entity e : client.level.entitiesForRendering()) {
        if (e == null || e == client.player || !e.isAlive()) continue;
        double dx = e.getX() - client.player.getX(), dz = e.getZ() - client.player.getZ();
        double dist = Math.sqrt(dx * dx + dz * dz);
        // Entities beyond RANGE fall off the map, and ones within 0.2 blocks would sit under the
        // player marker.
        if (dist > RANGE || dist < 0.2) continue;
        // Inverse of drawTerrain's mapping. With yaw 0, an entity straight ahead at +Z gives atan2
        // = pi/2, so ang is 0 and the dot lands directly above the centre at t * mapR.
        double ang = Math.atan2(dz, dx) - yawRad - Math.PI / 2.0;
        float t = (float) (dist / RANGE);
        int px = cx + Math.round((float) (Math.sin(ang) * t * mapR));
        int py = cy + Math.round((float) (-Math.cos(ang) * t * mapR));
        int color = colorFor(e);
        // Players get a larger dot, and each dot is drawn over a darker circle one pixel wider
        // that acts as an outline.
        int dot = (e instanceof Player) ? 3 : 2;
        NovaUiTheme.fillCircle(g, px, py, dot + 1, 0x66000000);
        NovaUiTheme.fillCircle(g, px, py, dot, color);
      }
    } catch (Throwable ignored) {}

    // Drawn after the entity loop so the player marker sits above every dot.
    NovaUiTheme.fillCircle(g, cx, cy, 3, NovaUiTheme.ACCENT_2);
    NovaUiTheme.fillCircle(g, cx, cy, 1, 0xFFFFFFFF);

    g.text(client.font, "NOVA", cx - 10, y + size - 11, 0x88A29BFE, false);
  }

  /** Re-scan when player crossed a column, the level changed or throttle interval elapsed. */
  private static void ensureTerrainCache(Minecraft client) {
    ClientLevel level = client.level;
    if (level == null || client.player == null) return;
    // Block column of the player; the cache is centred on it, so cache index (48, 48) is the
    // player's own column.
    int px = Mth.floor(client.player.getX());
    int pz = Mth.floor(client.player.getZ());
    int tick = client.player.tickCount;
    int levelHash = System.identityHashCode(level);
    // A rescan happens on any column change, every SCAN_INTERVAL_TICKS ticks, on a new level
    // object, or when no scan has run yet; otherwise the cached arrays are reused.
    boolean moved = Math.abs(px - lastPlayerBlockX) >= 1 || Math.abs(pz - lastPlayerBlockZ) >= 1;
    boolean timed = tick - lastScanTick >= SCAN_INTERVAL_TICKS;
    boolean levelChanged = levelHash != lastLevelHash;
    if (!moved && !timed && !levelChanged && lastScanTick != -1073741824) return;
    lastScanTick = tick;
    lastPlayerBlockX = px;
    lastPlayerBlockZ = pz;
    lastLevelHash = levelHash;
    cacheOriginX = px - CACHE_RADIUS;
    cacheOriginZ = pz - CACHE_RADIUS;

    BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
    // Rows are scanned with increasing z, so when a column is shaded, the row before it (one block
    // north) already holds this scan's heights.
    for (int iz = 0; iz < CACHE_SIZE; iz++) {
      for (int ix = 0; ix < CACHE_SIZE; ix++) {
        int wx = cacheOriginX + ix;
        int wz = cacheOriginZ + iz;
        int idx = iz * CACHE_SIZE + ix;
        // Columns in unloaded chunks get the MIN_VALUE height marker, so their neighbours skip
        // them when shading.
        if (!level.hasChunkAt(wx, wz)) {
          terrainArgb[idx] = UNLOADED_COLOR;
          terrainHeight[idx] = Short.MIN_VALUE;
          continue;
        }
        int surfaceY;
        try {
          // The WORLD_SURFACE height is the first Y above the topmost non-air block, so
          // subtracting one lands on that block.
          surfaceY = level.getHeight(Heightmap.Types.WORLD_SURFACE, wx, wz) - 1;
        } catch (Throwable t) {
          terrainArgb[idx] = UNLOADED_COLOR;
          terrainHeight[idx] = Short.MIN_VALUE;
          continue;
        }
        int minY = level.getMinY();
        // No block at all in this column, so it gets the void colour.
        if (surfaceY < minY) {
          terrainArgb[idx] = VOID_COLOR;
          terrainHeight[idx] = (short) minY;
          continue;
        }
        // Walk down past air and foliage, at most 8 blocks.
        BlockState state = level.getBlockState(cursor.set(wx, surfaceY, wz));
        // guard is tested before each step down, so at most eight blocks below the start are
        // examined; if all eight are still foliage, the last foliage block is coloured as the
        // surface.
        int guard = 0;
        while (guard++ < 8
            && (state.isAir() || isSkippableFoliage(state))
            && --surfaceY >= minY) {
          state = level.getBlockState(cursor.set(wx, surfaceY, wz));
        }
        if (surfaceY < minY || state.isAir()) {
          terrainArgb[idx] = VOID_COLOR;
          terrainHeight[idx] = (short) minY;
          continue;
        }
        // The cursor still points at the chosen block here; it is overwritten below only when
        // falling back.
        MapColor mapColor = state.getMapColor(level, cursor);
        // A block with no map colour gets one retry on the block directly below, so a colourless
        // block resting on stone takes the stone's colour and height.
        if (mapColor == null || mapColor == MapColor.NONE) {
          BlockPos below = cursor.set(wx, surfaceY - 1, wz);
          if (surfaceY - 1 >= minY) {
            BlockState alt = level.getBlockState(below);
            MapColor altColor = alt.getMapColor(level, below);
            if (altColor != null && altColor != MapColor.NONE) {
              state = alt;
              surfaceY -= 1;
              mapColor = altColor;
            }
          }
        }
        if (mapColor == null || mapColor == MapColor.NONE) {
          terrainArgb[idx] = VOID_COLOR;
          terrainHeight[idx] = (short) surfaceY;
          continue;
        }
        // Height is stored before shading so the next row can compare against it.
        terrainHeight[idx] = (short) surfaceY;
        MapColor.Brightness bright = MapColor.Brightness.NORMAL;
        // Shading compares with the column one block north: higher draws brighter and lower draws
        // darker, while the first row or an unloaded neighbour stays normal.
        if (iz > 0) {
          short northH = terrainHeight[(iz - 1) * CACHE_SIZE + ix];
          if (northH != Short.MIN_VALUE) {
            if (surfaceY > northH) bright = MapColor.Brightness.HIGH;
            else if (surfaceY < northH) bright = MapColor.Brightness.LOW;
          }
        }
        int argb = mapColor.calculateARGBColor(bright);
        // The alpha channel is forced to full so the terrain quads are opaque.
        terrainArgb[idx] = 0xFF000000 | (argb & 0xFFFFFF);
      }
    }
  }

  /** Blocks we should treat as see-through for the heightmap sample. */
  private static boolean isSkippableFoliage(BlockState state) {
    try {
      // Matching uses only the registry path, not the namespace; contains catches any path holding
      // the word, while equals matches single blocks.
      String path = BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath();
      return path.contains("leaves")
          || path.contains("vine")
          || path.equals("grass")
          || path.equals("short_grass")
          || path.equals("tall_grass")
          || path.equals("fern")
          || path.equals("large_fern")
          || path.contains("flower")
          || path.contains("sapling")
          || path.equals("snow")
          || path.equals("powder_snow");
    } catch (Throwable ignored) {
      // A failed lookup counts the block as not skippable, so the walk stops on it.
      return false;
    }
  }

  /** Sample cached terrain in a circle around the player centre. */
  private static void drawTerrain(
      GuiGraphicsExtractor g,
      Minecraft client,
      int cx,
      int cy,
      int mapR,
      float yawRad) {
    if (client.player == null) return;
    double playerX = client.player.getX();
    double playerZ = client.player.getZ();
    // Blocks per screen pixel; with mapR 43 this is about 1.12, so the map edge is RANGE blocks
    // away.
    float invScale = RANGE / mapR;
    int r2 = mapR * mapR;
    // The disc is filled with 2x2-pixel cells, each coloured by one sample taken at its centre.
    int step = 2;

    for (int sy = -mapR; sy <= mapR; sy += step) {
      for (int sx = -mapR; sx <= mapR; sx += step) {
        int midX = sx + step / 2;
        int midY = sy + step / 2;
        // Cells whose centre lies outside the circle are skipped, which gives the round edge.
        if (midX * midX + midY * midY > r2) continue;
        // Screen angle measured clockwise from straight up. Adding yaw plus pi/2 turns it into a
        // world angle whose cos and sin give X and Z, so with yaw 0 screen-up maps to +Z, the
        // direction the player faces.
        double ang = Math.atan2(midX, -midY);
        double worldAng = ang + yawRad + Math.PI / 2.0;
        double dist = Math.sqrt((double) midX * midX + (double) midY * midY) * invScale;
        double wx = playerX + Math.cos(worldAng) * dist;
        double wz = playerZ + Math.sin(worldAng) * dist;
        int color = sampleTerrain(wx, wz);
        int x0 = cx + sx;
        int y0 = cy + sy;
        g.fill(x0, y0, x0 + step, y0 + step, color);
      }
    }
    drawRing(g, cx, cy, mapR, 0x22000000);
  }

  private static int sampleTerrain(double worldX, double worldZ) {
    // floor keeps negative coordinates in the correct column; points outside the cached square
    // draw as unloaded.
    int bx = Mth.floor(worldX) - cacheOriginX;
    int bz = Mth.floor(worldZ) - cacheOriginZ;
    if (bx < 0 || bz < 0 || bx >= CACHE_SIZE || bz >= CACHE_SIZE) {
      return UNLOADED_COLOR;
    }
    return terrainArgb[bz * CACHE_SIZE + bx];
  }

  private static int colorFor(Entity e) {
    // Checked from most to least specific type, so players and mobs are caught before the general
    // living case; anything else, such as item entities, gets the last colour.
    if (e instanceof Player) return 0xFF74B9FF;
    if (e instanceof Mob) return 0xFFFF6B6B;
    if (e instanceof LivingEntity) return 0xFF00B894;
    return 0xFFFDCB6E;
  }

  private static void drawRing(GuiGraphicsExtractor g, int cx, int cy, int radius, int color) {
    if (radius <= 0) return;
    // Fills one pixel for each point whose squared distance lies between (radius-1)^2 and
    // radius^2, which gives a ring about one pixel thick; the work grows with radius squared.
    int r2 = radius * radius;
    int rIn = Math.max(0, radius - 1);
    int rIn2 = rIn * rIn;
    for (int dy = -radius; dy <= radius; dy++) {
      for (int dx = -radius; dx <= radius; dx++) {
        int d2 = dx * dx + dy * dy;
        if (d2 <= r2 && d2 >= rIn2) {
          g.fill(cx + dx, cy + dy, cx + dx + 1, cy + dy + 1, color);
        }
      }
    }
  }
}
