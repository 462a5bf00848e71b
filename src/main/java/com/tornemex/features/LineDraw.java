/*
 * Writes line-segment vertex pairs into a VertexConsumer to draw wireframe boxes. edge emits the
 * two endpoints with the same color, the unit direction as normal, and a line width of 2. box
 * makes twelve edge calls: four around the y1 face, four around the y2 face, and four vertical
 * edges joining them.
 */
package com.tornemex.features;

import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Matrix4f;

public final class LineDraw {
	private LineDraw() {
	}

	static void edge(VertexConsumer consumer, Matrix4f matrix, float x1, float y1, float z1, float x2, float y2,
			float z2, float r, float g, float b) {
		float dx = x2 - x1;
		float dy = y2 - y1;
		float dz = z2 - z1;
		// An edge shorter than 1e-5 gets normal (0, 1, 0) so the division by a near-zero length is
		// avoided.
		float len = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
		float nx = len > 1.0e-5f ? dx / len : 0f;
		float ny = len > 1.0e-5f ? dy / len : 1f;
		float nz = len > 1.0e-5f ? dz / len : 0f;
		consumer.addVertex(matrix, x1, y1, z1).setColor(r, g, b, 1f).setNormal(nx, ny, nz).setLineWidth(2.0f);
		consumer.addVertex(matrix, x2, y2, z2).setColor(r, g, b, 1f).setNormal(nx, ny, nz).setLineWidth(2.0f);
	}

	public static void box(VertexConsumer consumer, Matrix4f matrix, float x1, float y1, float z1, float x2, float y2,
			float z2, float r, float g, float b) {
		// Bottom rectangle at y1.
		edge(consumer, matrix, x1, y1, z1, x2, y1, z1, r, g, b);
		edge(consumer, matrix, x2, y1, z1, x2, y1, z2, r, g, b);
		edge(consumer, matrix, x2, y1, z2, x1, y1, z2, r, g, b);
		edge(consumer, matrix, x1, y1, z2, x1, y1, z1, r, g, b);
		// Top rectangle at y2.
		edge(consumer, matrix, x1, y2, z1, x2, y2, z1, r, g, b);
		edge(consumer, matrix, x2, y2, z1, x2, y2, z2, r, g, b);
		edge(consumer, matrix, x2, y2, z2, x1, y2, z2, r, g, b);
		edge(consumer, matrix, x1, y2, z2, x1, y2, z1, r, g, b);
		// Vertical edges at the four corners.
		edge(consumer, matrix, x1, y1, z1, x1, y2, z1, r, g, b);
		edge(consumer, matrix, x2, y1, z1, x2, y2, z1, r, g, b);
		edge(consumer, matrix, x2, y1, z2, x2, y2, z2, r, g, b);
		edge(consumer, matrix, x1, y1, z2, x1, y2, z2, r, g, b);
	}
}
