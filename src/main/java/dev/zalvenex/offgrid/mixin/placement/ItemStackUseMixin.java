/*
 * Wraps ItemStack.useOn so the original use on a block runs inside SurfaceMounts.placing
 * with its context.
 */
package dev.zalvenex.offgrid.mixin.placement;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.zalvenex.offgrid.world.SurfaceMounts;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;

import org.spongepowered.asm.mixin.Mixin;

/** Tracks the use context while an item is used on a block. */
@Mixin(ItemStack.class)
public abstract class ItemStackUseMixin {

    @WrapMethod(method = "useOn")
    private InteractionResult offgrid$rememberPlacement(UseOnContext ctx,
                                                 Operation<InteractionResult> original) {
        // Since the original call runs inside the supplier, any ServerLevel.addFreshEntity call it
        // triggers reaches SurfaceMounts.mountPlaced while placing is still active.
        return SurfaceMounts.placing(ctx, () -> original.call(ctx));
    }
}
