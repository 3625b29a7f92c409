/*
 * Applies the same emission substitution to the shared StarLightEngine's performLightDecrease.
 * This makes light removal work from the same OverlayLight.emission values that the block engine
 * hooks use.
 */
package dev.zalvenex.offgrid.fabric.mixin.compat.starlight;

import ca.spottedleaf.starlight.common.light.StarLightEngine;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;

import dev.zalvenex.offgrid.compat.light.OverlayLight;
import dev.zalvenex.offgrid.platform.condition.IfAnyModPresent;

import net.minecraft.world.level.chunk.LightChunkGetter;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

@IfAnyModPresent({ "starlight", "scalablelux" })
@Pseudo
@Mixin(StarLightEngine.class)
public abstract class StarLightEngineMixin {
    // The position comes from locals named offX, offY and offZ. The injection therefore relies on
    // the loaded engine keeping those local variable names.
    @ModifyExpressionValue(
            method = "performLightDecrease",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/block/state/BlockState;getLightEmission()I"))
    private int offgrid$overlayEmission(int original, @Local(argsOnly = true) LightChunkGetter lightAccess, @Local(name = "offX") int x, @Local(name = "offY") int y, @Local(name = "offZ") int z) {
        return OverlayLight.emission(lightAccess.getLevel(), x, y, z, original);
    }
}
