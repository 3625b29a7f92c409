/*
 * Records which half of a MixedSlabBlock was struck when mining starts in method_2910. It then
 * narrows the same-target check in method_2922, so aiming at the other half of the same slab
 * counts as a new target. Both hooks need the client's level and player, and both leave vanilla
 * behaviour alone when either one is null.
 */
package dev.zalvenex.offgrid.mixin.client.slab;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import dev.zalvenex.offgrid.slab.MixedSlabBlock;
import dev.zalvenex.offgrid.slab.MixedSlabs;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_636;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Client-side bookkeeping for half-aware mining: remembers which half of a mixed
 * slab was struck and treats the other half as a different destroy target.
 */
@Mixin(class_636.class)
public abstract class MultiPlayerGameModeSlabMixin {

    @Shadow @Final private class_310 field_3712;

    /**
     * Written only when mining starts on a mixed slab. A stale value left from another block is
     * harmless, because the check returns before reading the flag for non-slab states.
     */
    @Unique
    private boolean offgrid$destroyingSecond;

    @ModifyReturnValue(
            method = "method_2922",
            at = @At("RETURN")
    )
    private boolean offgrid$sameSlabHalf(boolean same, class_2338 pos) {
        // A false result is kept as it is. The half test can only turn a true result into false.
        if (!same || this.field_3712.field_1687 == null || this.field_3712.field_1724 == null) {
            return same;
        }

        class_2680 state = this.field_3712.field_1687.method_8320(pos);
        if (!(state.method_26204() instanceof MixedSlabBlock)) {
            // Any block other than a mixed slab keeps vanilla's true.
            return true;
        }
        // Suppose the second half was struck, so the flag is true, and the player now aims at the
        // first half. targetsSecond returns false, false == true is false, and the game treats it
        // as a different target.
        return MixedSlabs.targetsSecond(
                this.field_3712.field_1724,
                pos,
                state.method_11654(MixedSlabBlock.AXIS)
        ) == this.offgrid$destroyingSecond;
    }

    @Inject(
            method = "method_2910",
            at = @At("TAIL")
    )
    private void offgrid$rememberSlabHalf(class_2338 pos, class_2350 face, CallbackInfoReturnable<Boolean> cir) {
        // This runs at TAIL, after the start-mining logic, and the state is read fresh from the
        // level at pos.
        if (this.field_3712.field_1687 == null || this.field_3712.field_1724 == null) {
            return;
        }

        class_2680 state = this.field_3712.field_1687.method_8320(pos);
        if (state.method_26204() instanceof MixedSlabBlock) {
            this.offgrid$destroyingSecond = MixedSlabs.targetsSecond(
                    this.field_3712.field_1724, pos, state.method_11654(MixedSlabBlock.AXIS)
            );
        }
    }
}
