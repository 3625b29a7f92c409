/*
 * Adds overlay light to the block light engine when it gathers a chunk's light sources. The list
 * getSources returns is handed, with that chunk, to OverlayLight.withSources, and the list that
 * call returns replaces the original as the engine's result.
 */
package dev.zalvenex.offgrid.neoforge.mixin.compat.moonrise;

import ca.spottedleaf.moonrise.patches.starlight.light.BlockStarLightEngine;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import dev.zalvenex.offgrid.compat.light.OverlayLight;
import dev.zalvenex.offgrid.platform.condition.IfModPresent;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LightChunkGetter;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

@IfModPresent("moonrise")
@Pseudo
@Mixin(BlockStarLightEngine.class)
public abstract class BlockStarLightEngineMixin {

    @ModifyReturnValue(method = "getSources", at = @At("RETURN"))
    private List<BlockPos> offgrid$overlaySources(List<BlockPos> sources, LightChunkGetter lightAccess, ChunkAccess chunk) {
        // The light-access argument is captured only to match the target's parameters; the chunk
        // alone is passed on.
        return OverlayLight.withSources(sources, chunk);
    }
}
