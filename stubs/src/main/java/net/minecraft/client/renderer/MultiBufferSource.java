// Stand-in for Minecraft's MultiBufferSource: here the buffers count the vertices they get (host type; not the real game).
package net.minecraft.client.renderer;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.rendertype.RenderType;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public interface MultiBufferSource {
	VertexConsumer getBuffer(RenderType type);

	class BufferSource implements MultiBufferSource {
		private final Map<String, Integer> vertexCounts = new LinkedHashMap<>();
		private final Map<String, float[]> extents = new LinkedHashMap<>();

		@Override
		public VertexConsumer getBuffer(RenderType type) {
			// A new counter every call, not one batched buffer per render type as in the game.
			return new Counter(type.name());
		}

		/** Ends the render type's batch; nothing is buffered here. */
		public void endBatch(RenderType type) {
		}

		/** Vertices received so far by render type name. */
		public Map<String, Integer> vertexCounts() {
			return new LinkedHashMap<>(vertexCounts);
		}

		/** By render type name, the box around its vertices (minX, minY, minZ, maxX, maxY, maxZ) in camera space. */
		public Map<String, float[]> extents() {
			return new LinkedHashMap<>(extents);
		}

		/**
		 * Keeps only positions: colour, UV, normal and line width are dropped, where a real buffer
		 * writes them into the vertex.
		 */
		private final class Counter implements VertexConsumer {
			private final String typeName;

			Counter(String typeName) {
				this.typeName = typeName;
			}

			@Override
			public VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
				vertexCounts.merge(typeName, 1, Integer::sum);
				Vector3f p = pose.transformPosition(x, y, z, new Vector3f());
				float[] box = extents.computeIfAbsent(typeName, t -> new float[] {p.x, p.y, p.z, p.x, p.y, p.z});
				for (int i = 0; i < 3; i++) {
					box[i] = Math.min(box[i], p.get(i));
					box[i + 3] = Math.max(box[i + 3], p.get(i));
				}
				return this;
			}

			@Override
			public VertexConsumer setColor(float r, float g, float b, float a) {
				return this;
			}

			@Override
			public VertexConsumer setColor(int argb) {
				return this;
			}

			@Override
			public VertexConsumer setUv(float u, float v) {
				return this;
			}

			@Override
			public VertexConsumer setNormal(float x, float y, float z) {
				return this;
			}

			@Override
			public VertexConsumer setLineWidth(float width) {
				return this;
			}
		}
	}
}
