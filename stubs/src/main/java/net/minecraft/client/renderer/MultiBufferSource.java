// Stand-in for Minecraft's MultiBufferSource: hands out a vertex consumer per render type.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    /** Collects a builder per render type; ending a batch draws it, here by keeping its vertices as the type's last drawn. */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> startedBuilders = new LinkedHashMap<>();
        private final Map<RenderType, List<BufferBuilder.Vertex>> drawn = new LinkedHashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            return this.startedBuilders.computeIfAbsent(renderType, type -> new BufferBuilder());
        }

        public void endBatch() {
            for (RenderType type : List.copyOf(this.startedBuilders.keySet())) endBatch(type);
        }

        public void endBatch(RenderType renderType) {
            BufferBuilder builder = this.startedBuilders.remove(renderType);
            if (builder != null) this.drawn.put(renderType, builder.vertices());
        }

        /** The vertices of the last batch drawn in the render type. */
        public List<BufferBuilder.Vertex> drawn(RenderType renderType) {
            return this.drawn.getOrDefault(renderType, List.of());
        }
    }
}
