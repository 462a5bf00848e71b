// Stand-in for Blaze3D's NativeImage (host type; not the real game): an ARGB pixel array backed by a BufferedImage.
package com.mojang.blaze3d.platform;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public class NativeImage implements AutoCloseable {
	private final int width;
	private final int height;
	private BufferedImage image;
	private int[] pixels;

	/**
	 * useCalloc is ignored and the pixels always start zeroed; in the game, false leaves the
	 * allocated memory uninitialized.
	 */
	public NativeImage(int width, int height, boolean useCalloc) {
		if (width <= 0 || height <= 0) throw new IllegalArgumentException("Invalid image size " + width + "x" + height);
		this.width = width;
		this.height = height;
		this.image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		this.pixels = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();
	}

	/** Decodes a PNG (or any format javax.imageio reads). */
	public static NativeImage read(byte[] bytes) throws IOException {
		BufferedImage source = ImageIO.read(new ByteArrayInputStream(bytes));
		if (source == null) throw new IOException("Could not decode image (" + bytes.length + " bytes)");
		NativeImage result = new NativeImage(source.getWidth(), source.getHeight(), false);
		Graphics2D g = result.image.createGraphics();
		g.setComposite(AlphaComposite.Src);
		g.drawImage(source, 0, 0, null);
		g.dispose();
		return result;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getPixel(int x, int y) {
		return pixels()[index(x, y)];
	}

	public void setPixel(int x, int y, int argb) {
		pixels()[index(x, y)] = argb;
	}

	@Override
	public void close() {
		image = null;
		pixels = null;
	}

	/** Host side: the pixels as an image to draw from; null once closed. */
	public BufferedImage image() {
		return image;
	}

	private int[] pixels() {
		if (pixels == null) throw new IllegalStateException("Image is not allocated.");
		return pixels;
	}

	private int index(int x, int y) {
		if (x < 0 || y < 0 || x >= width || y >= height) {
			throw new IllegalArgumentException("(" + x + ", " + y + ") outside of image bounds (" + width + ", " + height + ")");
		}
		return y * width + x;
	}
}
