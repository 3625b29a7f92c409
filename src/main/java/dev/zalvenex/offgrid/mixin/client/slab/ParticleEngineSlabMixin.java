/*
 * Changes break particles for mixed slabs. A destroy call is cancelled and made again once for
 * each half with that half's state, and a crack call is handed to MixedSlabParticles, which
 * reports whether it handled the hit.
 */
package dev.zalvenex.offgrid.mixin.client.slab;

import dev.zalvenex.offgrid.client.MixedSlabParticles;
import dev.zalvenex.offgrid.slab.MixedSlabBlock;
import dev.zalvenex.offgrid.slab.MixedSlabBlockEntity;
import dev.zalvenex.offgrid.slab.MixedSlabs;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Half-aware break particles: a destroy lands on both halves, the crack lands
 * on the struck one.
 */
@Mixin(ParticleEngine.class)
public abstract class ParticleEngineSlabMixin {

    @Shadow protected ClientLevel level;

    @Shadow public abstract void destroy(BlockPos pos, BlockState state);

    @Inject(
            method = "destroy",
            at = @At("HEAD"),
            cancellable = true
    )
    private void offgrid$destroyBothHalves(BlockPos pos, BlockState state, CallbackInfo ci) {
        // Non-slab states, and slabs with no entity at pos, keep the normal destroy particles.
        if (!(state.getBlock() instanceof MixedSlabBlock)) {
            return;
        }
        MixedSlabBlockEntity entity = MixedSlabs.entity(this.level, pos);
        if (entity == null) {
            return;
        }

        // Cancelling first means the combined state spawns no particles of its own. Each half then
        // goes through the whole destroy, including this hook.
        ci.cancel();
        this.destroy(pos, entity.getFirst());
        this.destroy(pos, entity.getSecond());
    }

    @Inject(
            method = "crack",
            at = @At("HEAD"),
            cancellable = true
    )
    private void offgrid$crackTargetedHalf(BlockPos pos, Direction side, CallbackInfo ci) {
        // When crack returns false, the normal crack particles spawn.
        if (MixedSlabParticles.crack(this.level, pos, side)) {
            ci.cancel();
        }
    }
}
