/*
 * Lets block item placement produce mixed slabs. The outer placement call (method_7712) runs
 * inside a Scope binding of PLACED_HALF. The inner state-placing call (method_7708) first asks
 * MixedSlabs.tryPlace, and on success skips vanilla placement and reports true.
 */
package dev.zalvenex.offgrid.mixin.slab;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.zalvenex.offgrid.slab.MixedSlabs;
import dev.zalvenex.offgrid.world.Scope;

import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.class_1269;
import net.minecraft.class_1747;
import net.minecraft.class_1750;
import net.minecraft.class_2680;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets block items place mixed slabs (see {@link MixedSlabs}), tracking the placed half for the duration of
 * the placement.
 */
@Mixin(class_1747.class)
public abstract class BlockItemSlabMixin {
    @WrapMethod(method = "method_7712")
    private class_1269 offgrid$trackPlacedHalf(class_1750 context, Operation<class_1269> original) {
        // A new, empty AtomicReference is created for every call, so a half recorded during one
        // placement is never visible to another.
        return Scope.with(Scope.PLACED_HALF, new AtomicReference<>(), () -> original.call(context));
    }

    @Inject(method = "method_7708", at = @At("HEAD"), cancellable = true)
    private void offgrid$placeMixedSlab(class_1750 context, class_2680 placedState, CallbackInfoReturnable<Boolean> cir) {
        // When tryPlace returns false, nothing is set and vanilla placement runs unchanged.
        if (MixedSlabs.tryPlace(context, placedState)) {
            cir.setReturnValue(true);
        }
    }
}
