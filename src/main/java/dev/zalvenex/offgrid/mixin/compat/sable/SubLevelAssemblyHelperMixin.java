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

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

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
    private static void offgrid$moveCells(final class_3218 level, final SubLevelAssemblyHelper.AssemblyTransform transform, final Iterable<class_2338> blocks, final Operation<Void> original) {
        final List<class_2338> items = new ArrayList<>();
        // Copying method_10062 results into a list lets the positions be read more than once and
        // extended, and this list replaces blocks in the original call.
        for (final class_2338 block : blocks) items.add(block.method_10062());
        // Only the first position decides the direction, and an empty move counts as entering.
        final boolean leavingSubLevel = !items.isEmpty() && SubLevels.contains(level, items.get(0));
        final AssembledCell.Held surfaceCells = leavingSubLevel
                ? AssembledCell.everything(level, items)
                : AssembledCell.held(level, items);
        // Surface cells' blocks join the moved list, so the original moves them too.
        items.addAll(surfaceCells.blocks());
        final Map<class_2338, AssembledCell> capturedCells = AssembledCell.assembleHeld(level, items, surfaceCells);
        final class_3218 targetLevel = transform.getLevel();
        final Set<class_2338> affectedPositions = new LinkedHashSet<>(items);
        affectedPositions.addAll(capturedCells.keySet());
        if (!leavingSubLevel) {
            // Each affected position, moved or captured, is mapped through transform.apply, and
            // the cells at those destinations are cleared.
            final List<class_2338> destinations = new ArrayList<>(affectedPositions.size());
            for (final class_2338 position : affectedPositions) destinations.add(transform.apply(position));
            AssembledCell.clear(targetLevel, destinations);
        }
        final Map<class_2338, class_2350.class_2351> stickySlabs = new LinkedHashMap<>();
        // Axes are read before the original runs, while states are still at the source, and stored
        // under the destination position.
        for (final class_2338 pos : items) {
            final class_2680 state = level.method_8320(pos);
            if (state.method_26204() instanceof MixedSlabBlock)
                stickySlabs.put(transform.apply(pos), state.method_11654(MixedSlabBlock.AXIS));
        }
        final SubLevelLanding landing =
                new SubLevelLanding(transform, capturedCells, items, stickySlabs);
        SubLevelLanding.begin(landing);
        // finally ends the landing even if the original throws, so a failed move leaves no active
        // landing.
        try {
            original.call(level, transform, items);
        } finally {
            SubLevelLanding.end();
        }
        // land() runs once more after the move has finished and the landing is no longer active.
        landing.land();
        // Re-evaluation uses the source level and source positions, not the destinations.
        AssembledCell.reevaluate(level, affectedPositions);
    }

    /** Lands the active landing before each moved block is marked and notified. */
    @Inject(method = "moveBlocks", at = @At(value = "INVOKE", target = "Ldev/ryanhcode/sable/api/SubLevelAssemblyHelper;markAndNotifyBlock(Lnet/minecraft/class_1937;Lnet/minecraft/class_2338;Lnet/minecraft/class_2818;Lnet/minecraft/class_2680;Lnet/minecraft/class_2680;II)V"))
    private static void offgrid$landBeforeNotify(final class_3218 level, final SubLevelAssemblyHelper.AssemblyTransform transform, final Iterable<class_2338> blocks, final CallbackInfo ci) {
        SubLevelLanding.landActive();
    }
}
