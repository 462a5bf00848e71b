// Stand-in for Minecraft's DynamicTexture (host type; not the real game): a texture drawn straight from its NativeImage.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.function.Supplier;

public class DynamicTexture extends AbstractTexture {
	private final Supplier<String> label;
	private NativeImage pixels;

	public DynamicTexture(Supplier<String> label, NativeImage pixels) {
		this.label = label;
		this.pixels = pixels;
	}

	/** The GUI stand-in draws from the pixels directly, so uploading only checks they are still there. */
	public void upload() {
		if (pixels == null || pixels.image() == null) {
			throw new IllegalStateException("Texture " + label.get() + " has no pixels to upload");
		}
	}

	public NativeImage getPixels() {
		return pixels;
	}

	@Override
	public void close() {
		if (pixels != null) {
			pixels.close();
			pixels = null;
		}
	}
}
