/*
 * Lets a slab move into a position whose block it can merge with, instead of being blocked there,
 * and keeps the merges it finds so other code can read them through offgrid$getSlabMerges. Each
 * run of resolve first clears the map. During the run, addBlockLine records a merge whenever
 * the block one step behind a destination merges into it, and reports that destination as air.
 * When resolve returns, any destination that is also in toPush is removed, so the map
 * holds only the latest resolve's merges.
 */
package dev.zalvenex.offgrid.mixin.world;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.zalvenex.offgrid.slab.MixedSlabs;
import dev.zalvenex.offgrid.world.SlabMergeHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.piston.PistonStructureResolver;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(PistonStructureResolver.class)
public abstract class PistonStructureResolverMixin implements SlabMergeHolder {
    /**
     * Passed to MixedSlabs.mergesInto; its opposite leads from a destination back to the block
     * moving into it.
     */
    @Shadow @Final private Direction pushDirection;
    /**
     * Positions checked by the drop step at return; any merge destination found in this list is
     * discarded.
     */
    @Shadow @Final private List<BlockPos> toPush;

    /** Destination position to the state a pushed slab merges into. */
    @Unique
    private final Map<BlockPos, BlockState> offgrid$slabMerges = new HashMap<>();

    @Override
    public Map<BlockPos, BlockState> offgrid$getSlabMerges() {
        // Returns the live map rather than a copy, so a reader sees it emptied at the start of the
        // next resolve.
        return offgrid$slabMerges;
    }

    /** Forgets the merges recorded by the previous resolve. */
    @Inject(method = "resolve", at = @At("HEAD"))
    private void offgrid$clearSlabMerges(CallbackInfoReturnable<Boolean> cir) {
        offgrid$slabMerges.clear();
    }

    /**
     * A destination that is itself among the pushed blocks moves away, so it
     * is not kept as a merge target.
     */
    @ModifyReturnValue(method = "resolve", at = @At("RETURN"))
    private boolean offgrid$dropMovedSlabMerges(boolean resolved) {
        offgrid$slabMerges.keySet().removeIf(toPush::contains);
        return resolved;
    }

    /**
     * When the slab pushed from behind merges into the state at the
     * destination, the merge is recorded and the destination is reported as
     * air so the push is not blocked there.
     */
    @WrapOperation(method = "addBlockLine", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/Level;getBlockState(Lnet/minecraft/core/BlockPos;)Lnet/minecraft/world/level/block/state/BlockState;", ordinal = 3))
    private BlockState offgrid$mergeSlab(Level level, BlockPos pos, Operation<BlockState> original) {
        BlockState state = original.call(level, pos);

        // The source position is one step against pushDirection from pos. Its state is read
        // directly, not through the wrapped call.
        BlockPos from = pos.relative(pushDirection.getOpposite());
        if (!MixedSlabs.mergesInto(level, from, level.getBlockState(from), pos, state, pushDirection)) {
            return state;
        }

        // The state recorded is the original one, not the air returned below. A repeat at the same
        // key overwrites the earlier entry.
        offgrid$slabMerges.put(pos.immutable(), state);

        // Answering air lets the slab move into the destination.
        return Blocks.AIR.defaultBlockState();
    }
}
