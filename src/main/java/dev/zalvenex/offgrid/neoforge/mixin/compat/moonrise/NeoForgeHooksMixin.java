/*
 * Passes each result of NeoForgeHooks.getLightEmission through OverlayLight.emission, which
 * receives the level, the position and the emission already computed for the state. The value the
 * hook reports for a position is whatever that call returns, not the state's own emission.
 */
package dev.zalvenex.offgrid.neoforge.mixin.compat.moonrise;

import ca.spottedleaf.moonrise.neoforge.NeoForgeHooks;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import dev.zalvenex.offgrid.compat.light.OverlayLight;
import dev.zalvenex.offgrid.platform.condition.IfModPresent;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

@IfModPresent("moonrise")
@Pseudo
@Mixin(NeoForgeHooks.class)
public abstract class NeoForgeHooksMixin {

    @ModifyReturnValue(method = "getLightEmission", at = @At("RETURN"))
    private int offgrid$overlayEmission(int original, BlockState state, BlockGetter level, BlockPos pos) {
        return OverlayLight.emission(level, pos, original);
    }
}
