/*
 * Exposes the modelBuilder and vertices fields of Sodium's ChunkVertexConsumer through Mixin
 * accessors, reached by casting a consumer to this interface.
 */
package dev.zalvenex.offgrid.mixin.compat.sodium;

import dev.zalvenex.offgrid.platform.condition.IfModPresent;

import net.caffeinemc.mods.sodium.client.render.chunk.compile.buffers.ChunkModelBuilder;
import net.caffeinemc.mods.sodium.client.render.chunk.compile.buffers.ChunkVertexConsumer;
import net.caffeinemc.mods.sodium.client.render.chunk.vertex.format.ChunkVertexEncoder;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Pseudo lets Mixin apply this when the target class can't be resolved at build time; remap is
 * off, so the field names are used as written.
 */
@IfModPresent("sodium")
@Pseudo
@Mixin(value = ChunkVertexConsumer.class, remap = false)
public interface ChunkVertexConsumerAccessor {

    @Accessor("modelBuilder")
    ChunkModelBuilder offgrid$getModelBuilder();

    /**
     * Returns the consumer's own array reference, so writes into it change the consumer's
     * vertices.
     */
    @Accessor("vertices")
    ChunkVertexEncoder.Vertex[] offgrid$getVertices();
}
