/*
 * Wraps runUpdates of CollectingNeighborUpdater so its whole original body runs through
 * OverlayContext.runOutside, instead of inside whatever overlay context the caller had active.
 */
package dev.zalvenex.offgrid.mixin.world;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.zalvenex.offgrid.world.OverlayContext;

import net.minecraft.world.level.redstone.CollectingNeighborUpdater;

import org.spongepowered.asm.mixin.Mixin;

/** Runs the queued neighbor updates outside any active overlay context, so they reach the real blocks. */
@Mixin(CollectingNeighborUpdater.class)
public abstract class CollectingNeighborUpdaterMixin {
    @WrapMethod(method = "runUpdates")
    private void offgrid$updateRealBlocks(Operation<Void> original) {
        OverlayContext.runOutside(() -> original.call());
    }
}
