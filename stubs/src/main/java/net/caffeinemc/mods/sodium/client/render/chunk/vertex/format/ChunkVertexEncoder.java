// Stand-in for Sodium's ChunkVertexEncoder: writes terrain vertices; its Vertex holds one vertex's attributes, and the
// block id Iris's ChunkVertexExtension gives it.
package net.caffeinemc.mods.sodium.client.render.chunk.vertex.format;

import net.irisshaders.iris.vertices.sodium.terrain.ChunkVertexExtension;

public interface ChunkVertexEncoder {
    long write(long pointer, int materialBits, Vertex[] vertices, int section);

    class Vertex implements ChunkVertexExtension {
        public float x;
        public float y;
        public float z;
        public int color;
        public float u;
        public float v;
        public int light;
        public int blockId;

        @Override
        public void iris$setData(byte blockEmission, byte renderType, int blockId, int localPosX, int localPosY, int localPosZ) {
            this.blockId = blockId;
        }

        public static Vertex[] uninitializedQuad() {
            Vertex[] vertices = new Vertex[4];
            for (int i = 0; i < 4; i++) vertices[i] = new Vertex();
            return vertices;
        }
    }
}
