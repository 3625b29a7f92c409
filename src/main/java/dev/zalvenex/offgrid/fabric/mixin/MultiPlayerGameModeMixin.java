/*
 * Client-side hooks on class_636 that make a MixedSlabBlock lose only one half when broken and
 * take the hit sound from the half being struck. The break hook puts MixedSlabBlock.breakHalf in
 * place of the method_8652 call in method_2899 when it succeeds. The sound hook swaps the state
 * whose method_26231 is read in method_2902 for the targeted half. Both hooks depend on
 * field_3712's field_1724, and the sound hook also on its field_1687.
 */
package dev.zalvenex.offgrid.fabric.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import dev.zalvenex.offgrid.slab.MixedSlabBlock;
import dev.zalvenex.offgrid.slab.MixedSlabs;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2498;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_636;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_636.class)
public abstract class MultiPlayerGameModeMixin {

    @Shadow @Final private class_310 field_3712;

    @WrapOperation(method = "method_2899", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1937;method_8652(Lnet/minecraft/class_2338;Lnet/minecraft/class_2680;I)Z"))
    private boolean offgrid$breakOneHalf(class_1937 level, class_2338 pos, class_2680 state, int flags, Operation<Boolean> original) {
        // The state argument belongs to the wrapped call, so the check re-reads the block that is
        // currently stored at pos.
        class_2680 current = level.method_8320(pos);
        // A true result from breakHalf skips the wrapped call and reports success; a false result,
        // a null player or any other block falls through to the original call.
        if (current.method_26204() instanceof MixedSlabBlock && field_3712.field_1724 != null &&
                MixedSlabBlock.breakHalf(level, pos, current, field_3712.field_1724)) return true;
        return original.call(level, pos, state, flags);
    }

    @WrapOperation(method = "method_2902", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_2680;method_26231()Lnet/minecraft/class_2498;"))
    private class_2498 offgrid$halfHitSound(class_2680 state, Operation<class_2498> original, @Local(argsOnly = true) class_2338 pos) {
        if (!(state.method_26204() instanceof MixedSlabBlock) || field_3712.field_1687 == null || field_3712.field_1724 == null) return original.call(state);

        // Here targetsSecond is given the player rather than a hit result, together with the axis
        // of the state.
        class_2680 half = MixedSlabs.half(field_3712.field_1687, pos, MixedSlabs.targetsSecond(field_3712.field_1724, pos, state.method_11654(MixedSlabBlock.AXIS)));
        // When no half is found, the whole state is still used, so a sound is always produced.
        return half == null ? original.call(state) : original.call(half);
    }
}
