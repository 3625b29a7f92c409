// Stand-in for Sodium's ChunkVertexConsumer: a vanilla vertex consumer that fills Sodium quads, four vertices at a time.
package net.caffeinemc.mods.sodium.client.render.chunk.compile.buffers;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.caffeinemc.mods.sodium.client.render.chunk.vertex.format.ChunkVertexEncoder;

public class ChunkVertexConsumer implements VertexConsumer {
    private final ChunkModelBuilder modelBuilder;
    private final ChunkVertexEncoder.Vertex[] vertices = ChunkVertexEncoder.Vertex.uninitializedQuad();
    private int vertexIndex;

    public ChunkVertexConsumer(ChunkModelBuilder modelBuilder) {
        this.modelBuilder = modelBuilder;
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        ChunkVertexEncoder.Vertex vertex = this.vertices[this.vertexIndex];
        vertex.x = x;
        vertex.y = y;
        vertex.z = z;
        return this;
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        this.vertices[this.vertexIndex].color = alpha << 24 | red << 16 | green << 8 | blue;
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        this.vertices[this.vertexIndex].u = u;
        this.vertices[this.vertexIndex].v = v;
        return this;
    }

    @Override
    public VertexConsumer setUv1(int u, int v) {
        return this;
    }

    @Override
    public VertexConsumer setUv2(int u, int v) {
        this.vertices[this.vertexIndex].light = v << 16 | u;
        return this;
    }

    /** The normal ends a vertex; the fourth ends a quad. */
    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        if (++this.vertexIndex == 4) {
            this.modelBuilder.addQuad(this.vertices);
            this.vertexIndex = 0;
        }
        return this;
    }
}
