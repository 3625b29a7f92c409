/*
 * Wraps Sable's moveBlocks so offgrid cell data moves with the blocks. Before the move it collects
 * the positions, extends them with surface cells, captures the cells, clears the destinations when
 * entering a sub-level, and records mixed slab axes by destination. A SubLevelLanding stays active
 * while the original runs and is landed before each block notification. It is landed again
 * afterwards, and then the source positions are re-evaluated.
 */
package dev.zalvenex.offgrid.mixin.compat.sable;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.ryanhcode.sable.api.SubLevelAssemblyHelper;
import dev.zalvenex.offgrid.compat.sable.SubLevelLanding;
import dev.zalvenex.offgrid.compat.sable.SubLevels;
import dev.zalvenex.offgrid.platform.condition.IfModPresent;
import dev.zalvenex.offgrid.slab.MixedSlabBlock;
import dev.zalvenex.offgrid.world.AssembledCell;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Carries offgrid cells and mixed slab axes along when Sable moves blocks into or out of a
 * sub-level, then re-evaluates the cells at the source positions.
 */
@Pseudo
@IfModPresent("sable")
@Mixin(SubLevelAssemblyHelper.class)
public class SubLevelAssemblyHelperMixin {
    @WrapMethod(method = "moveBlocks")
    private static void offgrid$moveCells(final ServerLevel level, final SubLevelAssemblyHelper.AssemblyTransform transform, final Iterable<BlockPos> blocks, final Operation<Void> original) {
        final List<BlockPos> moved = new ArrayList<>();
        // Copying immutable results into a list lets the positions be read more than once and
        // extended, and this list replaces blocks in the original call.
        for (final BlockPos block : blocks) moved.add(block.immutable());
        // Only the first position decides the direction, and an empty move counts as entering.
        final boolean leavingSubLevel = !moved.isEmpty() && SubLevels.contains(level, moved.get(0));
        final AssembledCell.Held surfaceCells = leavingSubLevel
                ? AssembledCell.everything(level, moved)
                : AssembledCell.held(level, moved);
        // Surface cells' blocks join the moved list, so the original moves them too.
        moved.addAll(surfaceCells.blocks());
        final Map<BlockPos, AssembledCell> capturedCells = AssembledCell.assembleHeld(level, moved, surfaceCells);
        final ServerLevel targetLevel = transform.getLevel();
        final Set<BlockPos> affectedPositions = new LinkedHashSet<>(moved);
        affectedPositions.addAll(capturedCells.keySet());
        if (!leavingSubLevel) {
            // Each affected position, moved or captured, is mapped through transform.apply, and
            // the cells at those destinations are cleared.
            final List<BlockPos> destinations = new ArrayList<>(affectedPositions.size());
            for (final BlockPos position : affectedPositions) destinations.add(transform.apply(position));
            AssembledCell.clear(targetLevel, destinations);
        }
        final Map<BlockPos, Direction.Axis> slabAxes = new LinkedHashMap<>();
        // Axes are read before the original runs, while states are still at the source, and stored
        // under the destination position.
        for (final BlockPos pos : moved) {
            final BlockState state = level.getBlockState(pos);
            if (state.getBlock() instanceof MixedSlabBlock)
                slabAxes.put(transform.apply(pos), state.getValue(MixedSlabBlock.AXIS));
        }
        final SubLevelLanding landing =
                new SubLevelLanding(transform, capturedCells, moved, slabAxes);
        SubLevelLanding.begin(landing);
        // finally ends the landing even if the original throws, so a failed move leaves no active
        // landing.
        try {
            original.call(level, transform, moved);
        } finally {
            SubLevelLanding.end();
        }
        // land() runs once more after the move has finished and the landing is no longer active.
        landing.land();
        // Re-evaluation uses the source level and source positions, not the destinations.
        AssembledCell.reevaluate(level, affectedPositions);
    }

    /** Lands the active landing before each moved block is marked and notified. */
    @Inject(method = "moveBlocks", at = @At(value = "INVOKE", target = "Ldev/ryanhcode/sable/api/SubLevelAssemblyHelper;markAndNotifyBlock(Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/chunk/LevelChunk;Lnet/minecraft/world/level/block/state/BlockState;Lnet/minecraft/world/level/block/state/BlockState;II)V"))
    private static void offgrid$landBeforeNotify(final ServerLevel level, final SubLevelAssemblyHelper.AssemblyTransform transform, final Iterable<BlockPos> blocks, final CallbackInfo ci) {
        SubLevelLanding.landActive();
    }
}
