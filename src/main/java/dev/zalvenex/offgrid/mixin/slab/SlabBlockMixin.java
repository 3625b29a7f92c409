/*
 * Widens the slab replacement check (method_9616). Vanilla's answer is kept, and only when it is
 * false does MixedSlabs.canMergeInto get a chance to allow a different slab to merge in.
 */
package dev.zalvenex.offgrid.mixin.slab;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.zalvenex.offgrid.slab.MixedSlabs;

import net.minecraft.class_1750;
import net.minecraft.class_2482;
import net.minecraft.class_2680;

import org.spongepowered.asm.mixin.Mixin;

/** Lets a slab also merge into a different slab (see {@link MixedSlabs}). */
@Mixin(class_2482.class)
public abstract class SlabBlockMixin {
    @WrapMethod(method = "method_9616")
    private boolean offgrid$mergeDifferentSlab(class_2680 state, class_1750 context, Operation<Boolean> original) {
        // The || short-circuits, so canMergeInto is never consulted when the original already
        // allows replacement.
        return original.call(state, context) || MixedSlabs.canMergeInto(state, context);
    }
}
