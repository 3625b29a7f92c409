/*
 * Suppresses the crack particles at a position while overlay breaking is aimed at it.
 */
package dev.zalvenex.offgrid.mixin.client;

import dev.zalvenex.offgrid.client.OverlayBreaking;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_702;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_702.class)
public abstract class ParticleEngineMixin {
    /**
     * Cancels method_3054 at HEAD whenever OverlayBreaking.isAimingAt(pos) is true, so those
     * particles never appear while an overlay at that position is the breaking target.
     */
    @Inject(method = "method_3054", at = @At("HEAD"), cancellable = true)
    private void offgrid$skipHostCrack(final class_2338 pos, final class_2350 side,
                                       final CallbackInfo ci) {
        if (OverlayBreaking.isAimingAt(pos)) {
            ci.cancel();
        }
    }
}
