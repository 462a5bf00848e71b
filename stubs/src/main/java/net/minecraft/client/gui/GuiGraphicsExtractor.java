// Stand-in for Minecraft's GUI draw context (host type; not the real game): paints into a BufferedImage with Java2D.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

import org.joml.Matrix3x2fStack;

public class GuiGraphicsExtractor {
	static {
		if (System.getProperty("java.awt.headless") == null) {
			System.setProperty("java.awt.headless", "true");
		}
	}

	private static final java.awt.Font TEXT_FONT = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, Font.LINE_HEIGHT);
	private static final ResourceManager CLASS_PATH = new ResourceManager();
	private static final Map<String, Optional<BufferedImage>> CLASS_PATH_TEXTURES = new ConcurrentHashMap<>();

	private final BufferedImage image;
	private final Graphics2D g;
	private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
	private final Deque<Rectangle> scissors = new ArrayDeque<>();

	public GuiGraphicsExtractor(int width, int height) {
		this.image = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
		this.g = image.createGraphics();
		this.g.setFont(TEXT_FONT);
	}

	/** Host side: the image painted so far. */
	public BufferedImage image() {
		return image;
	}

	public Matrix3x2fStack pose() {
		return pose;
	}

	public void fill(int x1, int y1, int x2, int y2, int argb) {
		if ((argb >>> 24) == 0) return;
		begin();
		g.setPaint(new Color(argb, true));
		g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
	}

	public void fillGradient(int x1, int y1, int x2, int y2, int argbTop, int argbBottom) {
		if (x2 <= x1 || y2 <= y1) return;
		begin();
		g.setPaint(new GradientPaint(0, y1, new Color(argbTop, true), 0, y2, new Color(argbBottom, true)));
		g.fillRect(x1, y1, x2 - x1, y2 - y1);
	}

	public void text(Font font, Component text, int x, int y, int argb, boolean shadow) {
		text(font, text == null ? null : text.getString(), x, y, argb, shadow);
	}

	public void text(Font font, String text, int x, int y, int argb, boolean shadow) {
		if (text == null || text.isEmpty() || (argb >>> 24) == 0) return;
		begin();
		if (shadow) {
			drawChars(text, x + 1, y + 1, (argb & 0xFF000000) | ((argb >> 2) & 0x003F3F3F));
		}
		drawChars(text, x, y, argb);
	}

	/**
	 * Glyphs come from Java's monospaced font on a fixed 6 px grid, not from the game's font, and
	 * the Font argument passed to text goes unused.
	 */
	private void drawChars(String text, int x, int y, int argb) {
		g.setPaint(new Color(argb, true));
		int baseline = y + Font.LINE_HEIGHT - 2;
		int cx = x;
		for (int i = 0; i < text.length(); ) {
			int cp = text.codePointAt(i);
			g.drawString(new String(Character.toChars(cp)), cx, baseline);
			cx += Font.CHAR_WIDTH;
			i += Character.charCount(cp);
		}
	}

	public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
			int textureWidth, int textureHeight) {
		// The pipeline is ignored; every blit paints with Java2D's usual alpha blending.
		blit(pipeline, texture, x, y, u, v, width, height, width, height, textureWidth, textureHeight);
	}

	public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
			int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
		draw(texture, x, y, x + width, y + height, u / textureWidth, (u + regionWidth) / textureWidth,
				v / textureHeight, (v + regionHeight) / textureHeight);
	}

	public void blit(Identifier texture, int x0, int x1, int y0, int y1, float u0, float u1, float v0, float v1) {
		draw(texture, x0, y0, x1, y1, u0, u1, v0, v1);
	}

	private void draw(Identifier texture, int x0, int y0, int x1, int y1, float u0, float u1, float v0, float v1) {
		BufferedImage src = texture(texture);
		// Nothing is drawn when no image is found, and also for a registered texture that is not a
		// DynamicTexture; the game draws such textures, and draws its missing-texture pattern for
		// ones it can't load.
		if (src == null) return;
		int w = src.getWidth();
		int h = src.getHeight();
		begin();
		g.drawImage(src, x0, y0, x1, y1, Math.round(u0 * w), Math.round(v0 * h), Math.round(u1 * w), Math.round(v1 * h), null);
	}

	/** A texture registered with the TextureManager, else the PNG at assets/<ns>/<path> on the class path. */
	private static BufferedImage texture(Identifier id) {
		Minecraft minecraft = Minecraft.peekInstance();
		if (minecraft != null) {
			AbstractTexture registered = minecraft.getTextureManager().getTexture(id);
			if (registered != null) {
				return registered instanceof DynamicTexture dynamic && dynamic.getPixels() != null
						? dynamic.getPixels().image() : null;
			}
		}
		return CLASS_PATH_TEXTURES.computeIfAbsent(id.toString(), key -> readClassPath(id)).orElse(null);
	}

	private static Optional<BufferedImage> readClassPath(Identifier id) {
		Optional<Resource> resource = CLASS_PATH.getResource(id);
		if (resource.isEmpty()) return Optional.empty();
		try (InputStream in = resource.get().open()) {
			return Optional.ofNullable(ImageIO.read(in));
		} catch (IOException e) {
			return Optional.empty();
		}
	}

	public void enableScissor(int x1, int y1, int x2, int y2) {
		Rectangle rect = currentTransform()
				.createTransformedShape(new Rectangle(x1, y1, Math.max(0, x2 - x1), Math.max(0, y2 - y1))).getBounds();
		Rectangle outer = scissors.peek();
		if (outer != null) {
			rect = rect.intersection(outer);
			if (rect.isEmpty()) rect = new Rectangle(rect.x, rect.y, 0, 0);
		}
		scissors.push(rect);
		applyClip();
	}

	public void disableScissor() {
		if (scissors.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
		scissors.pop();
		applyClip();
	}

	private void applyClip() {
		g.setTransform(new AffineTransform());
		g.setClip(scissors.peek());
	}

	private AffineTransform currentTransform() {
		return new AffineTransform(pose.m00, pose.m01, pose.m10, pose.m11, pose.m20, pose.m21);
	}

	private void begin() {
		g.setTransform(currentTransform());
	}
}
