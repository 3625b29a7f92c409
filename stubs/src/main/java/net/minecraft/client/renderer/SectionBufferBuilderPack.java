// Stand-in for Minecraft's SectionBufferBuilderPack: one buffer per chunk layer for compiling a section.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;

import java.util.HashMap;
import java.util.Map;

public class SectionBufferBuilderPack {
    private final Map<RenderType, BufferBuilder> buffers = new HashMap<>();

    /** A fresh buffer for the layer, replacing what the layer held. */
    public BufferBuilder buffer(RenderType renderType) {
        BufferBuilder builder = new BufferBuilder();
        this.buffers.put(renderType, builder);
        return builder;
    }
}
