// Stand-in for Sodium's ChunkModelBuilder: gathers one render pass's terrain quads while a section compiles, into the
// section's buffer of that pass, with the block id Iris gives each vertex.
package net.caffeinemc.mods.sodium.client.render.chunk.compile.buffers;

import com.mojang.blaze3d.vertex.BufferBuilder;

import net.caffeinemc.mods.sodium.client.render.chunk.vertex.format.ChunkVertexEncoder;

public class ChunkModelBuilder {
    private final BufferBuilder buffer;

    public ChunkModelBuilder(BufferBuilder buffer) {
        this.buffer = buffer;
    }

    public void addQuad(ChunkVertexEncoder.Vertex[] vertices) {
        for (ChunkVertexEncoder.Vertex vertex : vertices) {
            this.buffer.addVertex(vertex.x, vertex.y, vertex.z).setColor(vertex.color).setUv(vertex.u, vertex.v).setLight(vertex.light);
            this.buffer.vertices().getLast().blockId = vertex.blockId;
        }
    }
}
