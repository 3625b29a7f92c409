/*
 * Wraps BlockItem.place so every placement through it runs inside Layers.preserving and
 * then Placement.place.
 */
package dev.zalvenex.offgrid.mixin.placement;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.zalvenex.offgrid.world.Layers;
import dev.zalvenex.offgrid.world.Placement;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.context.BlockPlaceContext;

import org.spongepowered.asm.mixin.Mixin;

/** Routes item block placement through the offgrid placement. */
@Mixin(BlockItem.class)
public abstract class BlockItemMixin {

    @WrapMethod(method = "place")
    private InteractionResult offgrid$placeOffgrid(BlockPlaceContext ctx,
                                            Operation<InteractionResult> original) {
        BlockItem item = (BlockItem) (Object) this;
        // original::call is handed over rather than invoked, so the vanilla placement runs only if
        // and when Placement.place calls it, and only after Layers.preserving has run the
        // supplier.
        return Layers.preserving(item, ctx, () -> Placement.place(item, ctx, original::call));
    }
}
