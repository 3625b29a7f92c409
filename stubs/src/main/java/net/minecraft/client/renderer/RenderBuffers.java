// Stand-in for Minecraft's RenderBuffers: the buffer sources a frame draws into, and the section builders.
package net.minecraft.client.renderer;

public class RenderBuffers {
    private final SectionBufferBuilderPack fixedBufferPack = new SectionBufferBuilderPack();
    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource();
    private final MultiBufferSource.BufferSource crumblingBufferSource = new MultiBufferSource.BufferSource();

    public SectionBufferBuilderPack fixedBufferPack() {
        return this.fixedBufferPack;
    }

    public MultiBufferSource.BufferSource bufferSource() {
        return this.bufferSource;
    }

    public MultiBufferSource.BufferSource crumblingBufferSource() {
        return this.crumblingBufferSource;
    }
}
