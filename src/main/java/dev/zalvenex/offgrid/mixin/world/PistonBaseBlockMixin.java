/*
 * Adapts piston checks in isPushable, and moving-block creation in moveBlocks, to mixed slabs.
 * In isPushable, a MixedSlabBlock's push reaction is recomputed by MixedSlabs.pushReaction and
 * its hasBlockEntity check is forced false. In moveBlocks, any slab merge the resolver recorded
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

import net.minecraft.world.level.Level;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.piston.PistonBaseBlock;
import net.minecraft.world.level.block.piston.PistonStructureResolver;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.PushReaction;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Teaches pistons about mixed slabs: their push reaction and block entity handling, and slab merges made
 * while blocks move, whose data is captured for the moving block.
 */
@Mixin(PistonBaseBlock.class)
public abstract class PistonBaseBlockMixin {
    @WrapOperation(
            method = "isPushable",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/block/state/BlockState;getPistonPushReaction()Lnet/minecraft/world/level/material/PushReaction;"))
    private static PushReaction offgrid$mixedSlabReaction(
            BlockState state, Operation<PushReaction> original,
            @Local(argsOnly = true) Level level, @Local(argsOnly = true) BlockPos pos) {
        // The vanilla reaction is always computed first and passed to pushReaction as its input;
        // states that are not mixed slabs keep it unchanged.
        PushReaction reaction = original.call(state);
        return state.getBlock() instanceof MixedSlabBlock ? MixedSlabs.pushReaction(level, pos, reaction) : reaction;
    }

    @WrapOperation(
            method = "isPushable",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/block/state/BlockState;hasBlockEntity()Z"))
    private static boolean offgrid$mixedSlabsMove(BlockState state, Operation<Boolean> original) {
        // For a MixedSlabBlock the result is false whatever vanilla says; all other states keep
        // the vanilla answer.
        return original.call(state) && !(state.getBlock() instanceof MixedSlabBlock);
    }

    /** Applies a recorded slab merge to the moved state and captures the moving block's data. */
    @WrapOperation(
            method = "moveBlocks",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/block/piston/MovingPistonBlock;newMovingBlockEntity(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;Lnet/minecraft/world/level/block/state/BlockState;Lnet/minecraft/core/Direction;ZZ)Lnet/minecraft/world/level/block/entity/BlockEntity;", ordinal = 0))
    private BlockEntity offgrid$captureMovingBlock(
            BlockPos pos, BlockState movingState, BlockState movedState, Direction facing, boolean extending,
            boolean sourcePiston, Operation<BlockEntity> original,
            @Local(argsOnly = true) Level level, @Local PistonStructureResolver resolver) {
        // Recorded merges are keyed by the position being created; no entry means no merge is
        // applied.
        BlockState fixed = ((SlabMergeHolder) resolver).offgrid$getSlabMerges().get(pos);
        // The merge direction follows the motion: facing when extending, and its opposite via
        // getOpposite when retracting.
        MixedSlabs.Merge merge = fixed == null ? null
                : MixedSlabs.merge(movedState, fixed, extending ? facing : facing.getOpposite());
        // Without a merge, the original moved state is passed through unchanged.
        BlockEntity moving = original.call(
                pos, movingState, merge == null ? movedState : merge.state(), facing, extending, sourcePiston);

        // The capture position is pos offset by relative in the reverse of the merge
        // direction: the opposite of facing when extending, facing when retracting. The merge
        // passed here may be null.
        MovingBlockData.capture(level, pos.relative(extending ? facing.getOpposite() : facing), moving, merge);
        return moving;
    }
}
