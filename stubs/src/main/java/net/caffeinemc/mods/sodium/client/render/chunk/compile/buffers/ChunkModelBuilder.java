// Stand-in for Sodium's ChunkModelBuilder: gathers one render pass's terrain quads while a section compiles.
package net.caffeinemc.mods.sodium.client.render.chunk.compile.buffers;

import java.util.ArrayList;
import java.util.List;

import net.caffeinemc.mods.sodium.client.render.chunk.vertex.format.ChunkVertexEncoder;

public class ChunkModelBuilder {
    private final List<ChunkVertexEncoder.Vertex[]> quads = new ArrayList<>();

    public void addQuad(ChunkVertexEncoder.Vertex[] vertices) {
        this.quads.add(vertices.clone());
    }

    public List<ChunkVertexEncoder.Vertex[]> getQuads() {
        return this.quads;
    }
}
