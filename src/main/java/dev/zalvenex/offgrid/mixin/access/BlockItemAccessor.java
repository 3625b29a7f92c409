/*
 * Exposes class_1747's method_7707 as offgrid$getPlacementState, so other code can get the state a
 * placement context yields; the result may be null.
 */
package dev.zalvenex.offgrid.mixin.access;

import net.minecraft.class_1747;
import net.minecraft.class_1750;
import net.minecraft.class_2680;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_1747.class)
public interface BlockItemAccessor {
    @Invoker("method_7707")
    @Nullable
    class_2680 offgrid$getPlacementState(class_1750 context);
}
