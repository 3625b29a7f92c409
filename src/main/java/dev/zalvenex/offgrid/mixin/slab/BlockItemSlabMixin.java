/*
 * Lets block item placement produce mixed slabs. The outer placement call (place) runs
 * inside a Scope binding of PLACED_HALF. The inner state-placing call (placeBlock) first asks
 * MixedSlabs.tryPlace, and on success skips vanilla placement and reports true.
 */
package dev.zalvenex.offgrid.mixin.slab;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.zalvenex.offgrid.slab.MixedSlabs;
import dev.zalvenex.offgrid.world.Scope;

import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets block items place mixed slabs (see {@link MixedSlabs}), tracking the placed half for the duration of
 * the placement.
 */
@Mixin(BlockItem.class)
public abstract class BlockItemSlabMixin {
    @WrapMethod(method = "place")
    private InteractionResult offgrid$trackPlacedHalf(BlockPlaceContext context, Operation<InteractionResult> original) {
        // A new, empty AtomicReference is created for every call, so a half recorded during one
        // placement is never visible to another.
        return Scope.with(Scope.PLACED_HALF, new AtomicReference<>(), () -> original.call(context));
    }

    @Inject(method = "placeBlock", at = @At("HEAD"), cancellable = true)
    private void offgrid$placeMixedSlab(BlockPlaceContext context, BlockState placedState, CallbackInfoReturnable<Boolean> cir) {
        // When tryPlace returns false, nothing is set and vanilla placement runs unchanged.
        if (MixedSlabs.tryPlace(context, placedState)) {
            cir.setReturnValue(true);
        }
    }
}
