// Stand-in for Minecraft's MultiBufferSource: here the buffers count the vertices they get (host type; not the real game).
package net.minecraft.client.renderer;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.rendertype.RenderType;

import org.joml.Matrix4f;

public interface MultiBufferSource {
	VertexConsumer getBuffer(RenderType type);

	class BufferSource implements MultiBufferSource {
		private final Map<String, Integer> vertexCounts = new LinkedHashMap<>();
		private final Map<String, Integer> ended = new LinkedHashMap<>();

		@Override
		public VertexConsumer getBuffer(RenderType type) {
			return new Counter(type.name());
		}

		/** Ends the render type's batch; counts how many times each type was flushed. */
		public void endBatch(RenderType type) {
			ended.merge(type.name(), 1, Integer::sum);
		}

		/** Vertices received so far by render type name. */
		public Map<String, Integer> vertexCounts() {
			return new LinkedHashMap<>(vertexCounts);
		}

		/** Batches ended so far by render type name. */
		public Map<String, Integer> batchCounts() {
			return new LinkedHashMap<>(ended);
		}

		private final class Counter implements VertexConsumer {
			private final String typeName;

			Counter(String typeName) {
				this.typeName = typeName;
			}

			@Override
			public VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
				vertexCounts.merge(typeName, 1, Integer::sum);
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
