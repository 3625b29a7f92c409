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

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_638;
import net.minecraft.class_702;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Half-aware break particles: a destroy lands on both halves, the crack lands
 * on the struck one.
 */
@Mixin(class_702.class)
public abstract class ParticleEngineSlabMixin {

    @Shadow protected class_638 field_3834;

    @Shadow public abstract void method_3046(class_2338 pos, class_2680 state);

    @Inject(
            method = "method_3046",
            at = @At("HEAD"),
            cancellable = true
    )
    private void offgrid$destroyBothHalves(class_2338 pos, class_2680 state, CallbackInfo ci) {
        // Non-slab states, and slabs with no entity at pos, keep the normal destroy particles.
        if (!(state.method_26204() instanceof MixedSlabBlock)) {
            return;
        }
        MixedSlabBlockEntity entity = MixedSlabs.entity(this.field_3834, pos);
        if (entity == null) {
            return;
        }

        // Cancelling first means the combined state spawns no particles of its own. Each half then
        // goes through the whole method_3046, including this hook.
        ci.cancel();
        this.method_3046(pos, entity.getFirst());
        this.method_3046(pos, entity.getSecond());
    }

    @Inject(
            method = "method_3054",
            at = @At("HEAD"),
            cancellable = true
    )
    private void offgrid$crackTargetedHalf(class_2338 pos, class_2350 side, CallbackInfo ci) {
        // When crack returns false, the normal crack particles spawn.
        if (MixedSlabParticles.crack(this.field_3834, pos, side)) {
            ci.cancel();
        }
    }
}
