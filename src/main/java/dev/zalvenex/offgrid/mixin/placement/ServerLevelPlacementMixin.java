/*
 * Gives every entity passed to ServerLevel.addFreshEntity to SurfaceMounts.mountPlaced, at the head so
 * it runs before the level's own handling.
 */
package dev.zalvenex.offgrid.mixin.placement;

import dev.zalvenex.offgrid.world.SurfaceMounts;

import net.minecraft.world.entity.Entity;
import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Hands entities added to the level to the surface mounts. */
@Mixin(ServerLevel.class)
public abstract class ServerLevelPlacementMixin {

    @Inject(method = "addFreshEntity", at = @At("HEAD"))
    private void offgrid$mountPlacedEntity(Entity entity, CallbackInfoReturnable<Boolean> cir) {
        // Never cancels, so the original addition always proceeds after the mount hook.
        SurfaceMounts.mountPlaced(entity);
    }
}
