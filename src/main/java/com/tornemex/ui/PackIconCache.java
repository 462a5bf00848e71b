/*
 * Caches pack icon textures by project id, reporting null until a texture is ready. The first get
 * call with a usable URL claims the id in LOADING and starts a chain that downloads candidate URLs
 * one at a time. Each completion hops to the client thread through mc.execute to decode, register
 * and upload the image. Success puts the id in READY. Exhausting every candidate puts it in
 * FAILED, after which get returns null for that id without retrying.
 */
package com.tornemex.ui;

import com.mojang.blaze3d.platform.NativeImage;
import com.tornemex.NovaConstants;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

/**
 * Loads pack cover images as textures on the client thread, trying fallback
 * URLs (webp → png, shrink URL) before marking an icon as failed.
 */
public final class PackIconCache {
    private static final Map<String, Identifier> READY = new ConcurrentHashMap<>();
    /**
     * This is a concurrent map because the download callback may remove entries off the client
     * thread.
     */
    private static final Map<String, Boolean> LOADING = new ConcurrentHashMap<>();
    private static final Map<String, Boolean> FAILED = new ConcurrentHashMap<>();

    private PackIconCache() {
    }

    public static Identifier get(String projectId, String iconUrl) {
        if (projectId == null || projectId.isBlank()) {
            return null;
        }
        // READY is checked before the URL, so a loaded icon is still returned when a later call
        // passes no URL.
        Identifier ready = READY.get(projectId);
        if (ready != null) {
            return ready;
        }
        if (iconUrl == null || iconUrl.isBlank()) {
            return null;
        }
        if (FAILED.containsKey(projectId)) {
            return null;
        }
        // putIfAbsent returns null only to the first caller, so one download chain runs per id.
        if (LOADING.putIfAbsent(projectId, true) != null) {
            return null;
        }

        List<String> urls = candidateUrls(iconUrl);
        loadFirstWorking(projectId, urls);
        // The result is null even when loading starts; the texture appears on a later call.
        return null;
    }

    /**
     * Example: "a/icon_96.webp" yields "a/icon_96.webp", "a/icon_96.png" and "a/icon.png". Without
     * a _digits suffix, the third entry equals the second.
     */
    private static List<String> candidateUrls(String iconUrl) {
        List<String> urls = new ArrayList<>();
        urls.add(iconUrl);
        if (iconUrl.contains(".webp")) {
            urls.add(iconUrl.replace(".webp", ".png"));
            urls.add(iconUrl.replaceAll("_\\d+\\.webp$", ".png"));
        }
        if (iconUrl.contains(".png")) {
            urls.add(iconUrl.replace(".png", ".webp"));
        }
        return urls;
    }

    private static void loadFirstWorking(String projectId, List<String> urls) {
        tryNext(projectId, urls, 0);
    }

    /**
     * Each attempt starts from the previous download's callback, not from a loop on the caller's
     * stack.
     */
    private static void tryNext(String projectId, List<String> urls, int index) {
        if (index >= urls.size()) {
            FAILED.put(projectId, true);
            LOADING.remove(projectId);
            return;
        }
        String url = urls.get(index);
        ModrinthClient.downloadBytes(url).whenComplete((bytes, err) -> {
            Minecraft mc = Minecraft.getInstance();
            // The claim is released without marking the id as failed, so a later get starts over.
            if (mc == null) {
                LOADING.remove(projectId);
                return;
            }
            mc.execute(() -> {
                try {
                    // Errors, missing bytes and payloads under 32 bytes move on to the next
                    // candidate.
                    if (err != null || bytes == null || bytes.length < 32) {
                        tryNext(projectId, urls, index + 1);
                        return;
                    }
                    NativeImage image = decode(bytes);
                    if (image == null || image.getWidth() <= 0 || image.getHeight() <= 0) {
                        tryNext(projectId, urls, index + 1);
                        return;
                    }
                    // The path is lowercased, and any character outside a-z, 0-9 and _ becomes
                    // "_"; for example, "AbC-1" becomes "abc_1".
                    Identifier id = Identifier.fromNamespaceAndPath(
                            "nova-client",
                            "pack_icon/" + projectId.toLowerCase().replaceAll("[^a-z0-9_]", "_"));
                    DynamicTexture tex = new DynamicTexture(() -> "nova_pack_" + projectId, image);
                    // The texture is registered under the id and then uploaded before the id is
                    // published in READY.
                    mc.getTextureManager().register(id, tex);
                    tex.upload();
                    READY.put(projectId, id);
                    LOADING.remove(projectId);
                } catch (Exception e) {
                    NovaConstants.LOGGER.warn("Pack icon failed {} ({}): {}", projectId, url, e.toString());
                    tryNext(projectId, urls, index + 1);
                }
            });
        });
    }

    /**
     * ImageIO is tried first because it returns null for unknown formats. NativeImage.read is the
     * fallback, and null results if both fail.
     */
    private static NativeImage decode(byte[] bytes) {
        try {
            BufferedImage bi = ImageIO.read(new ByteArrayInputStream(bytes));
            if (bi != null) {
                return fromBuffered(bi);
            }
        } catch (Exception ignored) {
        }
        try {
            return NativeImage.read(bytes);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * The longer side is scaled down to 128 and the aspect ratio kept; smaller images keep their
     * size. 512x256 becomes 128x64, and 100x300 becomes 42x128 (100*128/300 truncated).
     */
    private static NativeImage fromBuffered(BufferedImage src) {
        final int max = 128;
        int w = src.getWidth();
        int h = src.getHeight();
        int nw = w, nh = h;
        if (w > max || h > max) {
            if (w >= h) {
                nw = max;
                nh = Math.max(1, h * max / w);
            } else {
                nh = max;
                nw = Math.max(1, w * max / h);
            }
        }
        // The image is redrawn into an ARGB buffer so getRGB yields packed ARGB values, which are
        // then copied pixel by pixel.
        BufferedImage argb = new BufferedImage(nw, nh, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = argb.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(src, 0, 0, nw, nh, null);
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
