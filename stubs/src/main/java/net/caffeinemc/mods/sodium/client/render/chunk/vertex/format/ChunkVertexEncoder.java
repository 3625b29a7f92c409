// Stand-in for Sodium's ChunkVertexEncoder: writes terrain vertices; its Vertex holds one vertex's attributes.
package net.caffeinemc.mods.sodium.client.render.chunk.vertex.format;

public interface ChunkVertexEncoder {
    long write(long pointer, int materialBits, Vertex[] vertices, int section);

    class Vertex {
        public float x;
        public float y;
        public float z;
        public int color;
        public float u;
        public float v;
        public int light;

        public static Vertex[] uninitializedQuad() {
            Vertex[] vertices = new Vertex[4];
            for (int i = 0; i < 4; i++) vertices[i] = new Vertex();
            return vertices;
        }
    }
}
