/*
 * Wraps the method_9574 call made inside method_1511 so that a MixedSlabBlock answers for one half
 * rather than for the whole block. The half comes from MixedSlabs.targetsSecond, which is given
 * the current field_1765 hit result and the state's AXIS value, and is then resolved through
 * MixedSlabs.half. Any other block, or a null hit result, goes through the original call
 * unchanged.
 */
package dev.zalvenex.offgrid.fabric.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.zalvenex.offgrid.slab.MixedSlabBlock;
import dev.zalvenex.offgrid.slab.MixedSlabs;

import net.minecraft.class_1799;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_4538;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_310.class)
public abstract class MinecraftPickMixin {

    @WrapOperation(method = "method_1511", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_2248;method_9574(Lnet/minecraft/class_4538;Lnet/minecraft/class_2338;Lnet/minecraft/class_2680;)Lnet/minecraft/class_1799;"))
    private class_1799 offgrid$pickSlabHalf(class_2248 block, class_4538 level, class_2338 pos, class_2680 state, Operation<class_1799> original) {
        class_239 hitResult = ((class_310) (Object) this).field_1765;
        if (!(block instanceof MixedSlabBlock) || hitResult == null) return original.call(block, level, pos, state);

        class_2680 half = MixedSlabs.half(level, pos, MixedSlabs.targetsSecond(hitResult, pos, state.method_11654(MixedSlabBlock.AXIS)));
        // A null half makes this return class_1799.field_8037 without calling the original;
        // otherwise the original runs with the half's own block and state, keeping the same level
        // and pos.
        return half == null ? class_1799.field_8037 : original.call(half.method_26204(), level, pos, half);
    }
}
