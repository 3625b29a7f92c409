/*
 * Wraps class_1747.method_7712 so every placement through it runs inside Layers.preserving and
 * then Placement.place.
 */
package dev.zalvenex.offgrid.mixin.placement;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.zalvenex.offgrid.world.Layers;
import dev.zalvenex.offgrid.world.Placement;

import net.minecraft.class_1269;
import net.minecraft.class_1747;
import net.minecraft.class_1750;

import org.spongepowered.asm.mixin.Mixin;

/** Routes item block placement through the offgrid placement. */
@Mixin(class_1747.class)
public abstract class BlockItemMixin {

    @WrapMethod(method = "method_7712")
    private class_1269 offgrid$placeOffgrid(class_1750 ctx,
                                            Operation<class_1269> original) {
        class_1747 item = (class_1747) (Object) this;
        // original::call is handed over rather than invoked, so the vanilla placement runs only if
        // and when Placement.place calls it, and only after Layers.preserving has run the
        // supplier.
        return Layers.preserving(item, ctx, () -> Placement.place(item, ctx, original::call));
    }
}
