// Stand-in for Minecraft's BufferBuilder: collects the vertices it is given, in order.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class BufferBuilder implements VertexConsumer {
    /** The block being drawn, which the vertices written meanwhile are marked with; null between blocks. */
    @Nullable
    private static BlockPos drawingPos;
    @Nullable
    private static BlockState drawingBlock;
    private final List<Vertex> vertices = new ArrayList<>();

    /** Marks the vertices any builder is given from now on as drawn for this block at this position, or for none. */
    public static void drawing(@Nullable BlockPos pos, @Nullable BlockState block) {
        drawingPos = pos == null ? null : pos.immutable();
        drawingBlock = block;
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        Vertex vertex = new Vertex();
        vertex.x = x;
        vertex.y = y;
        vertex.z = z;
        vertex.blockPos = drawingPos;
        vertex.block = drawingBlock;
        this.vertices.add(vertex);
        return this;
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        current().color = (alpha & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | blue & 0xFF;
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        current().u = u;
        current().v = v;
        return this;
    }

    @Override
    public VertexConsumer setUv1(int u, int v) {
        current().overlay = v << 16 | u & 0xFFFF;
        return this;
    }

    @Override
    public VertexConsumer setUv2(int u, int v) {
        current().light = v << 16 | u & 0xFFFF;
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        Vertex vertex = current();
        vertex.normalX = x;
        vertex.normalY = y;
        vertex.normalZ = z;
        return this;
    }

    private Vertex current() {
        if (this.vertices.isEmpty()) throw new IllegalStateException("Not building!");
        return this.vertices.get(this.vertices.size() - 1);
    }

    /** The vertices written so far. */
    public List<Vertex> vertices() {
        return this.vertices;
    }

    /**
     * One written vertex: position, ARGB colour, texture coordinates, packed overlay and light, normal, the block drawn,
     * and the block id a shader pack's terrain format carries with Iris (0 without).
     */
    public static final class Vertex {
        @Nullable
        public BlockPos blockPos;
        @Nullable
        public BlockState block;
        public float x;
        public float y;
        public float z;
        public int color = -1;
        public float u;
        public float v;
        public int overlay;
        public int light;
        public float normalX;
        public float normalY;
        public float normalZ;
        public int blockId;

        @Override
        public String toString() {
            return "(" + this.x + ", " + this.y + ", " + this.z + ")";
        }
    }
}
