// Stand-in for Blaze3D's render pipeline (host type; not the real game): only a name, as the GUI stand-in draws with Java2D.
package com.mojang.blaze3d.pipeline;

public final class RenderPipeline {
	private final String name;

	public RenderPipeline(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
