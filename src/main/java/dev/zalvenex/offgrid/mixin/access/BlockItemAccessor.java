/*
 * Exposes BlockItem's getPlacementState as offgrid$getPlacementState, so other code can get the state a
 * placement context yields; the result may be null.
 */
package dev.zalvenex.offgrid.mixin.access;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(BlockItem.class)
public interface BlockItemAccessor {
    @Invoker("getPlacementState")
    @Nullable
    BlockState offgrid$getPlacementState(BlockPlaceContext context);
}
