/*
 * Widens this vertical slab block's canBeReplaced so it also returns true when
 * MixedSlabs.canMergeInto accepts the state and placement context. The whole method is wrapped, so
 * the original check runs unchanged and the merge test is added only as a fallback.
 */
package dev.zalvenex.offgrid.neoforge.mixin.compat.quark;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.zalvenex.offgrid.platform.condition.IfModPresent;
import dev.zalvenex.offgrid.slab.MixedSlabs;

import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.violetmoon.quark.content.building.block.VerticalSlabBlock;

@IfModPresent("quark")
@Pseudo
@Mixin(VerticalSlabBlock.class)
public abstract class VerticalSlabBlockMixin {

    /** Let different vertical slab types stack into one block. */
    @WrapMethod(method = "canBeReplaced")
    private boolean offgrid$mergeDifferentVerticalSlab(BlockState state, BlockPlaceContext context, Operation<Boolean> original) {
        // When the original check returns true, the merge check never runs.
        return original.call(state, context) || MixedSlabs.canMergeInto(state, context);
    }
}
