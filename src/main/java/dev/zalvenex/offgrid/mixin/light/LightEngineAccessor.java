/*
 * Gives mixin code read access to a light engine's chunk source and its section storage;
 * BlockLightEngineMixin casts the engine to this interface to reach both.
 */
package dev.zalvenex.offgrid.mixin.light;

import net.minecraft.world.level.chunk.LightChunkGetter;
import net.minecraft.world.level.lighting.LightEngine;
import net.minecraft.world.level.lighting.LayerLightSectionStorage;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(LightEngine.class)
public interface LightEngineAccessor {

    @Accessor("chunkSource")
    LightChunkGetter offgrid$getChunkSource();

    @Accessor("storage")
    LayerLightSectionStorage<?> offgrid$getStorage();
}
