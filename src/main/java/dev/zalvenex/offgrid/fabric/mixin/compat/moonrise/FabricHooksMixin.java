/*
 * Applies only when moonrise is present, as a pseudo mixin on FabricHooks that rewrites the int
 * returned by getLightEmission. The original value, the level and the position are handed to
 * OverlayLight.emission, and its result becomes the emission that is returned.
 */
package dev.zalvenex.offgrid.fabric.mixin.compat.moonrise;

import ca.spottedleaf.moonrise.fabric.FabricHooks;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import dev.zalvenex.offgrid.compat.light.OverlayLight;
import dev.zalvenex.offgrid.platform.condition.IfModPresent;

import net.minecraft.world.level.BlockGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

@IfModPresent("moonrise")
@Pseudo
@Mixin(FabricHooks.class)
public abstract class FabricHooksMixin {

    /**
     * Adjusts the light emission at a position to account for what its overlay glows.
     */
    @ModifyReturnValue(method = "getLightEmission", at = @At("RETURN"))
    private int offgrid$overlayEmission(int original, BlockState state, BlockGetter level, BlockPos pos) {
        return OverlayLight.emission(level, pos, original);
    }
}
