/*
 * Exposes class_2358's method_10190 as offgrid$getBurnOdds, returning its int result for a given
 * state.
 */
package dev.zalvenex.offgrid.mixin.access;

import net.minecraft.class_2358;
import net.minecraft.class_2680;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_2358.class)
public interface FireBlockAccessor {
    @Invoker("method_10190")
    int offgrid$getBurnOdds(class_2680 state);
}
