/*
 * Wraps class_1799.method_7981 so the original use on a block runs inside SurfaceMounts.placing
 * with its context.
 */
package dev.zalvenex.offgrid.mixin.placement;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.zalvenex.offgrid.world.SurfaceMounts;

import net.minecraft.class_1269;
import net.minecraft.class_1799;
import net.minecraft.class_1838;

import org.spongepowered.asm.mixin.Mixin;

/** Tracks the use context while an item is used on a block. */
@Mixin(class_1799.class)
public abstract class ItemStackUseMixin {

    @WrapMethod(method = "method_7981")
    private class_1269 offgrid$rememberPlacement(class_1838 ctx,
                                                 Operation<class_1269> original) {
        // Since the original call runs inside the supplier, any class_3218.method_8649 call it
        // triggers reaches SurfaceMounts.mountPlaced while placing is still active.
        return SurfaceMounts.placing(ctx, () -> original.call(ctx));
    }
}
