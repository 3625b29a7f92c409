/*
 * Adapts piston checks in method_11484, and moving-block creation in method_11481, to mixed slabs.
 * In method_11484, a MixedSlabBlock's push reaction is recomputed by MixedSlabs.pushReaction and
 * its method_31709 check is forced false. In method_11481, any slab merge the resolver recorded
 * for a position is applied to the moved state before the moving block entity is made. The result
 * is then handed to MovingBlockData.capture.
 */
package dev.zalvenex.offgrid.mixin.world;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import dev.zalvenex.offgrid.slab.MixedSlabBlock;
import dev.zalvenex.offgrid.slab.MixedSlabs;
import dev.zalvenex.offgrid.world.MovingBlockData;
import dev.zalvenex.offgrid.world.SlabMergeHolder;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2586;
import net.minecraft.class_2665;
import net.minecraft.class_2674;
import net.minecraft.class_2680;
import net.minecraft.class_3619;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Teaches pistons about mixed slabs: their push reaction and block entity handling, and slab merges made
 * while blocks move, whose data is captured for the moving block.
 */
@Mixin(class_2665.class)
public abstract class PistonBaseBlockMixin {
    @WrapOperation(
            method = "method_11484",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_2680;method_26223()Lnet/minecraft/class_3619;"))
    private static class_3619 offgrid$mixedSlabReaction(
            class_2680 state, Operation<class_3619> original,
            @Local(argsOnly = true) class_1937 level, @Local(argsOnly = true) class_2338 pos) {
        // The vanilla reaction is always computed first and passed to pushReaction as its input;
        // states that are not mixed slabs keep it unchanged.
        class_3619 reaction = original.call(state);
        return state.method_26204() instanceof MixedSlabBlock ? MixedSlabs.pushReaction(level, pos, reaction) : reaction;
    }

    @WrapOperation(
            method = "method_11484",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_2680;method_31709()Z"))
    private static boolean offgrid$mixedSlabsMove(class_2680 state, Operation<Boolean> original) {
        // For a MixedSlabBlock the result is false whatever vanilla says; all other states keep
        // the vanilla answer.
        return original.call(state) && !(state.method_26204() instanceof MixedSlabBlock);
    }

    /** Applies a recorded slab merge to the moved state and captures the moving block's data. */
    @WrapOperation(
            method = "method_11481",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_2667;method_11489(Lnet/minecraft/class_2338;Lnet/minecraft/class_2680;Lnet/minecraft/class_2680;Lnet/minecraft/class_2350;ZZ)Lnet/minecraft/class_2586;", ordinal = 0))
    private class_2586 offgrid$captureMovingBlock(
            class_2338 pos, class_2680 movingState, class_2680 movedState, class_2350 facing, boolean extending,
            boolean sourcePiston, Operation<class_2586> original,
            @Local(argsOnly = true) class_1937 level, @Local class_2674 resolver) {
        // Recorded merges are keyed by the position being created; no entry means no merge is
        // applied.
        class_2680 fixed = (class_2680) ((SlabMergeHolder) resolver).offgrid$getSlabMerges().get(pos);
        // The merge direction follows the motion: facing when extending, and its opposite via
        // method_10153 when retracting.
        MixedSlabs.Merge merge = fixed == null ? null
                : MixedSlabs.merge(movedState, fixed, extending ? facing : facing.method_10153());
        // Without a merge, the original moved state is passed through unchanged.
        class_2586 moving = original.call(
                pos, movingState, merge == null ? movedState : merge.state(), facing, extending, sourcePiston);

        // The capture position is pos offset by method_10093 in the reverse of the merge
        // direction: the opposite of facing when extending, facing when retracting. The merge
        // passed here may be null.
        MovingBlockData.capture(level, pos.method_10093(extending ? facing.method_10153() : facing), moving, merge);
        return moving;
    }
}
