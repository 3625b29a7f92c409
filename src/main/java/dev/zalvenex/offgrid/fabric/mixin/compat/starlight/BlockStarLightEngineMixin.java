/*
 * Feeds overlay light into the Starlight or ScalableLux block light engine when either mod is
 * present. The light sources found for a chunk are extended through OverlayLight.withSources.
 * Every method_26213 emission read inside checkBlock, calculateLightValue and lightChunk is passed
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

import net.minecraft.class_2338;
import net.minecraft.class_2791;
import net.minecraft.class_2823;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

@IfAnyModPresent({ "starlight", "scalablelux" })
@Pseudo
@Mixin(BlockStarLightEngine.class)
public abstract class BlockStarLightEngineMixin {
    @ModifyReturnValue(method = "getSources", at = @At("RETURN"))
    private List<class_2338> offgrid$overlaySources(List<class_2338> sources, class_2823 lightAccess, class_2791 chunk) {
        return OverlayLight.withSources(sources, chunk);
    }

    // The coordinates are bound as the first, second and third int parameters of the target. Both
    // checkBlock and calculateLightValue must therefore take x, y and z as their leading int
    // arguments, in that order.
    @ModifyExpressionValue(
            method = { "checkBlock", "calculateLightValue" },
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_2680;method_26213()I"))
    private int offgrid$overlayEmission(int original, @Local(argsOnly = true) class_2823 lightAccess, @Local(argsOnly = true, ordinal = 0) int x, @Local(argsOnly = true, ordinal = 1) int y, @Local(argsOnly = true, ordinal = 2) int z) {
        return OverlayLight.emission(lightAccess.method_16399(), x, y, z, original);
    }

    // lightChunk has no coordinate parameters, so the position comes from its single local of type
    // class_2338. The injection fails if that method has no such local, or more than one, at the
    // call.
    @ModifyExpressionValue(
            method = "lightChunk",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_2680;method_26213()I"))
    private int offgrid$overlayChunkEmission(int original, @Local(argsOnly = true) class_2823 lightAccess, @Local class_2338 pos) {
        return OverlayLight.emission(lightAccess.method_16399(), pos, original);
    }
}
