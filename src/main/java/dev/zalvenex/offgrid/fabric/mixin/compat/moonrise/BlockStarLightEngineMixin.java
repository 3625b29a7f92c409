/*
 * Applies only when moonrise is present, and is marked pseudo so that its target,
 * BlockStarLightEngine, need not be resolvable when building. It post-processes the list returned
 * by getSources, handing it together with the chunk to OverlayLight.withSources, whose result then
 * becomes the return value.
 */
package dev.zalvenex.offgrid.fabric.mixin.compat.moonrise;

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

    /**
     * Adds glowing overlay block entities of the chunk to the light engine's sources so that
     * overlays emit light on their own.
     */
    @ModifyReturnValue(method = "getSources", at = @At("RETURN"))
    private List<BlockPos> offgrid$overlaySources(List<BlockPos> sources, LightChunkGetter lightAccess, ChunkAccess chunk) {
        // The chunk argument of getSources is captured so that OverlayLight can look up the
        // chunk's overlays.
        return OverlayLight.withSources(sources, chunk);
    }
}
