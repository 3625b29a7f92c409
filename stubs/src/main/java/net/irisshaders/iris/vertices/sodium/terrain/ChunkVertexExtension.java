// Stand-in for Iris's ChunkVertexExtension: extra block data Iris keeps on Sodium's terrain vertices.
package net.irisshaders.iris.vertices.sodium.terrain;

public interface ChunkVertexExtension {
    void iris$setData(byte blockEmission, byte renderType, int blockId, int localPosX, int localPosY, int localPosZ);
}
