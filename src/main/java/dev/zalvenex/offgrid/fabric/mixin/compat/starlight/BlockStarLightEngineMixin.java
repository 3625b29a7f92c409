/*
 * Feeds overlay light into the Starlight or ScalableLux block light engine when either mod is
 * present. The light sources found for a chunk are extended through OverlayLight.withSources.
 * Every getLightEmission emission read inside checkBlock, calculateLightValue and lightChunk is passed
 * to OverlayLight.emission, along with the level taken from the light access and the original
 * value.
 */
package dev.zalvenex.offgrid.fabric.mixin.compat.starlight;

import ca.spottedleaf.starlight.common.light.BlockStarLightEngine;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.llamalad7.mixinextras.sugar.Local;

import dev.zalvenex.offgrid.compat.light.OverlayLight;
import dev.zalvenex.offgrid.platform.condition.IfAnyModPresent;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LightChunkGetter;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

@IfAnyModPresent({ "starlight", "scalablelux" })
@Pseudo
@Mixin(BlockStarLightEngine.class)
public abstract class BlockStarLightEngineMixin {
    @ModifyReturnValue(method = "getSources", at = @At("RETURN"))
    private List<BlockPos> offgrid$overlaySources(List<BlockPos> sources, LightChunkGetter lightAccess, ChunkAccess chunk) {
        return OverlayLight.withSources(sources, chunk);
    }

    // The coordinates are bound as the first, second and third int parameters of the target. Both
    // checkBlock and calculateLightValue must therefore take x, y and z as their leading int
    // arguments, in that order.
    @ModifyExpressionValue(
            method = { "checkBlock", "calculateLightValue" },
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/block/state/BlockState;getLightEmission()I"))
    private int offgrid$overlayEmission(int original, @Local(argsOnly = true) LightChunkGetter lightAccess, @Local(argsOnly = true, ordinal = 0) int x, @Local(argsOnly = true, ordinal = 1) int y, @Local(argsOnly = true, ordinal = 2) int z) {
        return OverlayLight.emission(lightAccess.getLevel(), x, y, z, original);
    }

    // lightChunk has no coordinate parameters, so the position comes from its single local of type
    // BlockPos. The injection fails if that method has no such local, or more than one, at the
    // call.
    @ModifyExpressionValue(
            method = "lightChunk",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/block/state/BlockState;getLightEmission()I"))
    private int offgrid$overlayChunkEmission(int original, @Local(argsOnly = true) LightChunkGetter lightAccess, @Local BlockPos pos) {
        return OverlayLight.emission(lightAccess.getLevel(), pos, original);
    }
}
