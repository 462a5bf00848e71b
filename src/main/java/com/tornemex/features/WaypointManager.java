/*
 * Keeps an in-memory list of named block-position waypoints, writes the whole list to a JSON file
 * after each change, and draws each one in the world as a coloured line marker. Because save
 * always writes the full list, the file mirrors memory at that moment, and entries added before
 * load runs replace what the file held. render walks the same list each frame through the Fabric
 * level render context.
 */
package com.tornemex.features;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.tornemex.NovaConstants;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public final class WaypointManager {
  private WaypointManager() {}

  private static final Gson GSON = new Gson();
  private static final Path PATH = FabricLoader.getInstance().getConfigDir().resolve("nova-waypoints.json");
  private static final List<Waypoint> WAYPOINTS = new ArrayList<>();

  /**
   * color is a packed int, and render reads only its low three bytes as red, green and blue.
   */
  public record Waypoint(String name, int x, int y, int z, int color) {}

  public static void load() {
    // Clearing first means a missing or unreadable file leaves the list empty rather than holding
    // stale entries.
    WAYPOINTS.clear();
    if (!Files.exists(PATH)) return;
    try {
      String json = Files.readString(PATH);
      Type type = new TypeToken<List<Waypoint>>() {}.getType();
      List<Waypoint> loaded = GSON.fromJson(json, type);
      if (loaded != null) WAYPOINTS.addAll(loaded);
    } catch (IOException | JsonParseException e) {
      NovaConstants.LOGGER.warn("Failed to load waypoints", e);
    }
  }

  public static void save() {
    try {
      Files.writeString(PATH, GSON.toJson(WAYPOINTS));
    } catch (IOException e) {
      NovaConstants.LOGGER.warn("Failed to save waypoints", e);
    }
  }

  public static void addAtPlayer(String name) {
    Minecraft client = Minecraft.getInstance();
    if (client.player == null) return;
    BlockPos p = client.player.blockPosition();
    // The stored position is the block the player stands in, and every waypoint added here gets
    // the same fixed colour.
    WAYPOINTS.add(new Waypoint(name, p.getX(), p.getY(), p.getZ(), 0xFF00CEC9));
    save();
  }

  public static void addHere() {
    // Named by the current count, so with two waypoints the new name is "Waypoint 3"; names can
    // repeat after removals.
    addAtPlayer("Waypoint " + (WAYPOINTS.size() + 1));
  }

  public static void removeNearest() {
    Minecraft client = Minecraft.getInstance();
    if (client.player == null || WAYPOINTS.isEmpty()) return;
    int nearest = 0;
    double best = Double.MAX_VALUE;
    for (int i = 0; i < WAYPOINTS.size(); i++) {
      Waypoint wp = WAYPOINTS.get(i);
      // Squared distance to the block's horizontal centre, with x and z offset by 0.5 and y at the
      // block's base; the strict comparison keeps the earliest index on ties.
      double dx = wp.x() + 0.5 - client.player.getX();
      double dy = wp.y() - client.player.getY();
      double dz = wp.z() + 0.5 - client.player.getZ();
      double d = dx * dx + dy * dy + dz * dz;
      if (d < best) {
        best = d;
        nearest = i;
      }
    }
    WAYPOINTS.remove(nearest);
    save();
  }

  public static void removeLast() {
    if (WAYPOINTS.isEmpty()) return;
    WAYPOINTS.remove(WAYPOINTS.size() - 1);
    save();
  }

  public static void clear() {
    WAYPOINTS.clear();
    save();
  }

  public static List<Waypoint> all() {
    // Callers get an unmodifiable snapshot: later changes don't show through it, and it cannot
    // alter the list.
    return List.copyOf(WAYPOINTS);
  }

  public static void render(LevelRenderContext ctx) {
    if (!FeatureConfig.waypoints || WAYPOINTS.isEmpty()) return;
    Minecraft client = Minecraft.getInstance();
    // Nothing is drawn while any screen is open.
    if (client.player == null || client.screen != null) return;
    Vec3 cam = ctx.levelState().cameraRenderState.pos;
    PoseStack poseStack = ctx.poseStack();
    VertexConsumer consumer = ctx.bufferSource().getBuffer(RenderTypes.lines());

    for (Waypoint wp : WAYPOINTS) {
      // Positions are made relative to the camera before translating the pose stack. Each marker
      // is a three-block vertical line topped by a 0.6-block box.
      double x = wp.x() + 0.5 - cam.x;
      double y = wp.y() - cam.y;
      double z = wp.z() + 0.5 - cam.z;
      // Alpha is ignored; each of the three colour bytes is scaled to the range 0 to 1.
      float r = ((wp.color() >> 16) & 0xFF) / 255f;
      float g = ((wp.color() >> 8) & 0xFF) / 255f;
      float b = (wp.color() & 0xFF) / 255f;

      poseStack.pushPose();
      poseStack.translate(x, y, z);
      Matrix4f mat = poseStack.last().pose();
      float h = 3.0F;
      LineDraw.edge(consumer, mat, 0, 0, 0, 0, h, 0, r, g, b);
      LineDraw.box(consumer, mat, -0.3F, h, -0.3F, 0.3F, h + 0.3F, 0.3F, r, g, b);
      poseStack.popPose();
    }
    // Flushes the line buffer so all markers are drawn in this pass.
    ctx.bufferSource().endBatch(RenderTypes.lines());
  }
}
