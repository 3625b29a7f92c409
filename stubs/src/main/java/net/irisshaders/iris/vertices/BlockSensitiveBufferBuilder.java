// Stand-in for Iris's BlockSensitiveBufferBuilder: a buffer told which block its following vertices belong to.
package net.irisshaders.iris.vertices;

public interface BlockSensitiveBufferBuilder {
    void beginBlock(int block, byte renderType, byte blockEmission, int localPosX, int localPosY, int localPosZ);

    void endBlock();
}
