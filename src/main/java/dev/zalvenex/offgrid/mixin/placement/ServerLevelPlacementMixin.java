/*
 * Gives every entity passed to class_3218.method_8649 to SurfaceMounts.mountPlaced, at the head so
 * it runs before the level's own handling.
 */
package dev.zalvenex.offgrid.mixin.placement;

import dev.zalvenex.offgrid.world.SurfaceMounts;

import net.minecraft.class_1297;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Hands entities added to the level to the surface mounts. */
@Mixin(class_3218.class)
public abstract class ServerLevelPlacementMixin {

    @Inject(method = "method_8649", at = @At("HEAD"))
    private void offgrid$mountPlacedEntity(class_1297 entity, CallbackInfoReturnable<Boolean> cir) {
        // Never cancels, so the original addition always proceeds after the mount hook.
        SurfaceMounts.mountPlaced(entity);
    }
}
