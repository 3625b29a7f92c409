/*
 * Stops the particle engine's block-hit particles at a position when the client's current
 * crosshair target is an OverlayHitResult for that same position, by cancelling addBlockHitEffects
 * at its head. Hits at other positions and hit results of any other kind still produce particles.
 */
package dev.zalvenex.offgrid.neoforge.mixin;

import dev.zalvenex.offgrid.world.OverlayHitResult;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.BlockHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ParticleEngine.class)
public abstract class ParticleEngineMixin {

    @Inject(method = "addBlockHitEffects", at = @At("HEAD"), cancellable = true)
    private void offgrid$skipHostHitEffects(BlockPos pos, BlockHitResult target, CallbackInfo ci) {
        if (Minecraft.getInstance().hitResult instanceof OverlayHitResult hit && hit.getBlockPos().equals(pos)) {
            ci.cancel();
        }
    }
}
