/*
 * Suppresses the crack particles at a position while overlay breaking is aimed at it.
 */
package dev.zalvenex.offgrid.mixin.client;

import dev.zalvenex.offgrid.client.OverlayBreaking;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.client.particle.ParticleEngine;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ParticleEngine.class)
public abstract class ParticleEngineMixin {
    /**
     * Cancels crack at HEAD whenever OverlayBreaking.isAimingAt(pos) is true, so those
     * particles never appear while an overlay at that position is the breaking target.
     */
    @Inject(method = "crack", at = @At("HEAD"), cancellable = true)
    private void offgrid$skipHostCrack(final BlockPos pos, final Direction side,
                                       final CallbackInfo ci) {
        if (OverlayBreaking.isAimingAt(pos)) {
            ci.cancel();
        }
    }
}
