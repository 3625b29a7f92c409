/*
 * Widens the slab replacement check (canBeReplaced). Vanilla's answer is kept, and only when it is
 * false does MixedSlabs.canMergeInto get a chance to allow a different slab to merge in.
 */
package dev.zalvenex.offgrid.mixin.slab;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.zalvenex.offgrid.slab.MixedSlabs;

import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;

/** Lets a slab also merge into a different slab (see {@link MixedSlabs}). */
@Mixin(SlabBlock.class)
public abstract class SlabBlockMixin {
    @WrapMethod(method = "canBeReplaced")
    private boolean offgrid$mergeDifferentSlab(BlockState state, BlockPlaceContext context, Operation<Boolean> original) {
        // The || short-circuits, so canMergeInto is never consulted when the original already
        // allows replacement.
        return original.call(state, context) || MixedSlabs.canMergeInto(state, context);
    }
}
