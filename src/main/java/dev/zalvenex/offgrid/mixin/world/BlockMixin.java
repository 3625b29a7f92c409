/*
 * Intercepts the addFreshEntity call inside the static popResource. It asks EffectOffset for a shift
 * at the entity's current coordinates, moves the entity by that shift, and then lets the original
 * call add the entity.
 */
package dev.zalvenex.offgrid.mixin.world;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.zalvenex.offgrid.world.EffectOffset;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** Shifts a popped drop by the effect offset at its position before it is added to the level. */
@Mixin(Block.class)
public abstract class BlockMixin {
    @WrapOperation(
            method = "popResource(Lnet/minecraft/world/level/Level;Ljava/util/function/Supplier;Lnet/minecraft/world/item/ItemStack;)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/Level;addFreshEntity(Lnet/minecraft/world/entity/Entity;)Z"))
    private static boolean offgrid$shiftDrop(Level level, Entity entity, Operation<Boolean> original) {
        Vec3 shift = EffectOffset.at(level, entity.getX(), entity.getY(), entity.getZ());
        // The comparison is by identity with ZERO, so a separately created zero vector still
        // triggers a move, one that changes nothing.
        if (shift != Vec3.ZERO) {
            // Example: an entity at (10.5, 64.0, 3.5) with shift (0.25, 0, -0.5) is set to (10.75,
            // 64.0, 3.0) before it is added.
            entity.setPos(entity.getX() + shift.x, entity.getY() + shift.y,
                    entity.getZ() + shift.z);
        }
        return original.call(level, entity);
    }
}
