/*
 * Wraps method_41702 of class_7159 so its whole original body runs through
 * OverlayContext.runOutside, instead of inside whatever overlay context the caller had active.
 */
package dev.zalvenex.offgrid.mixin.world;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.zalvenex.offgrid.world.OverlayContext;

import net.minecraft.class_7159;

import org.spongepowered.asm.mixin.Mixin;

/** Runs the queued neighbor updates outside any active overlay context, so they reach the real blocks. */
@Mixin(class_7159.class)
public abstract class CollectingNeighborUpdaterMixin {
    @WrapMethod(method = "method_41702")
    private void offgrid$updateRealBlocks(Operation<Void> original) {
        OverlayContext.runOutside(() -> original.call());
    }
}
