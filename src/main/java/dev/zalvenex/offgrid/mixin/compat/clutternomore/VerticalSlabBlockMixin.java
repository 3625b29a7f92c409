/*
 * When clutternomore is loaded, widens VerticalSlabBlock's placement check so a different slab can
 * also be merged into the cell when MixedSlabs allows it.
 */
package dev.zalvenex.offgrid.mixin.compat.clutternomore;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import dev.zalvenex.clutternomore.block.VerticalSlabBlock;
import dev.zalvenex.offgrid.platform.condition.IfModPresent;
import dev.zalvenex.offgrid.slab.MixedSlabs;

import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@IfModPresent("clutternomore")
@Mixin(VerticalSlabBlock.class)
public abstract class VerticalSlabBlockMixin {
    @ModifyReturnValue(method = "canBeReplaced(Lnet/minecraft/world/level/block/state/BlockState;Lnet/minecraft/world/item/context/BlockPlaceContext;)Z", at = @At("RETURN"))
    private boolean offgrid$mergeDifferentVerticalSlab(boolean original, BlockState state, BlockPlaceContext context) {
        // The vertical slab's own answer is checked first, so MixedSlabs.canMergeInto runs only
        // when the block refuses, and it can only add merges, never take one away.
        return original || MixedSlabs.canMergeInto(state, context);
    }
}
