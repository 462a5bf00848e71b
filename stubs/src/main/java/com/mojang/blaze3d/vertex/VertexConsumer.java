// Stand-in for Mojang's VertexConsumer, the sink of a render type's vertices (host type; not the real game).
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

/**
 * Has no light or overlay setters, unlike the game's interface.
 */
public interface VertexConsumer {
	VertexConsumer addVertex(Matrix4f pose, float x, float y, float z);

	VertexConsumer setColor(float r, float g, float b, float a);

	VertexConsumer setColor(int argb);

	VertexConsumer setUv(float u, float v);

	VertexConsumer setNormal(float x, float y, float z);

	VertexConsumer setLineWidth(float width);
}
