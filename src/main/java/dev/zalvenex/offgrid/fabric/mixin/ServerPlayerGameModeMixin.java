/*
 * Wraps the method_8650 removal inside method_14266. If the block stored at pos is a
 * MixedSlabBlock and breakHalf succeeds for field_14008, the removal is skipped and true is
 * returned; otherwise the original removal runs with its moving flag.
 */
package dev.zalvenex.offgrid.fabric.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.zalvenex.offgrid.slab.MixedSlabBlock;

import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3225;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Intercepts the server-side block removal to break only the targeted half, mirroring
 * {@link MultiPlayerGameModeMixin}'s client-side break.
 */
@Mixin(class_3225.class)
public abstract class ServerPlayerGameModeMixin {

    @Shadow @Final protected class_3222 field_14008;

    @WrapOperation(method = "method_14266", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_3218;method_8650(Lnet/minecraft/class_2338;Z)Z"))
    private boolean offgrid$breakOneHalf(class_3218 level, class_2338 pos, boolean moving, Operation<Boolean> original) {
        // Read from the level at removal time, so the decision follows the stored state; unlike
        // the client hook, field_14008 is not checked for null here.
        class_2680 current = level.method_8320(pos);
        if (current.method_26204() instanceof MixedSlabBlock && MixedSlabBlock.breakHalf(level, pos, current, field_14008)) return true;
        return original.call(level, pos, moving);
    }
}
