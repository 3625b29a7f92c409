/*
 * Feeds extra overlay light into the Starlight block light engine. The source list each chunk
 * reports for lighting has overlay sources merged in, and every emission lookup in checkBlock,
 * calculateLightValue and lightChunk is routed through OverlayLight. Sources and per-position
 * emission therefore go through the same overlay layer.
 */
package dev.zalvenex.offgrid.neoforge.mixin.compat.starlight;

import ca.spottedleaf.starlight.common.light.BlockStarLightEngine;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.zalvenex.offgrid.compat.light.OverlayLight;
import dev.zalvenex.offgrid.platform.condition.IfModPresent;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LightChunkGetter;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

@IfModPresent("scalablelux")
@Pseudo
@Mixin(BlockStarLightEngine.class)
public abstract class BlockStarLightEngineMixin {

    /**
     * Runs at each return of getSources, so OverlayLight.withSources's result replaces whatever
     * list the engine built for that chunk.
     */
    @ModifyReturnValue(method = "getSources", at = @At("RETURN"))
    private List<BlockPos> offgrid$overlaySources(List<BlockPos> original, LightChunkGetter lightAccess, ChunkAccess chunk) {
        return OverlayLight.withSources(original, chunk);
    }

    @WrapOperation(
            method = {"checkBlock", "calculateLightValue", "lightChunk"},
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/level/block/state/BlockState;getLightEmission(Lnet/minecraft/world/level/BlockGetter;Lnet/minecraft/core/BlockPos;)I")
    )
    private int offgrid$overlayEmission(BlockState state, BlockGetter level, BlockPos pos, Operation<Integer> original) {
        // The original getLightEmission call runs first, so OverlayLight.emission receives the
        // block's own emission value and decides the final level for that position.
        return OverlayLight.emission(level, pos, original.call(state, level, pos));
    }
}
