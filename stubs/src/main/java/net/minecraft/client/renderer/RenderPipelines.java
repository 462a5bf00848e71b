// Stand-in for Minecraft's render pipeline list (host type; not the real game).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;

public final class RenderPipelines {
	public static final RenderPipeline GUI_TEXTURED = new RenderPipeline("minecraft:pipeline/gui_textured");

	private RenderPipelines() {
	}
}
