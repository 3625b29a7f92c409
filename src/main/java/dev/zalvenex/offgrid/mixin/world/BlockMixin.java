/*
 * Intercepts the method_8649 call inside the static method_36993. It asks EffectOffset for a shift
 * at the entity's current coordinates, moves the entity by that shift, and then lets the original
 * call add the entity.
 */
package dev.zalvenex.offgrid.mixin.world;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.zalvenex.offgrid.world.EffectOffset;

import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_243;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** Shifts a popped drop by the effect offset at its position before it is added to the level. */
@Mixin(class_2248.class)
public abstract class BlockMixin {
    @WrapOperation(
            method = "method_36993(Lnet/minecraft/class_1937;Ljava/util/function/Supplier;Lnet/minecraft/class_1799;)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1937;method_8649(Lnet/minecraft/class_1297;)Z"))
    private static boolean offgrid$shiftDrop(class_1937 level, class_1297 entity, Operation<Boolean> original) {
        class_243 shift = EffectOffset.at(level, entity.method_23317(), entity.method_23318(), entity.method_23321());
        // The comparison is by identity with field_1353, so a separately created zero vector still
        // triggers a move, one that changes nothing.
        if (shift != class_243.field_1353) {
            // Example: an entity at (10.5, 64.0, 3.5) with shift (0.25, 0, -0.5) is set to (10.75,
            // 64.0, 3.0) before it is added.
            entity.method_5814(entity.method_23317() + shift.field_1352, entity.method_23318() + shift.field_1351,
                    entity.method_23321() + shift.field_1350);
        }
        return original.call(level, entity);
    }
}
