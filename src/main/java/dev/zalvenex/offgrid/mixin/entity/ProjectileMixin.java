/*
 * Wraps a projectile's block-hit handling so that hits on overlays run inside OverlayContext for
 * that overlay. Other hits take vanilla's path unchanged.
 */
package dev.zalvenex.offgrid.mixin.entity;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.zalvenex.offgrid.world.Cells;
import dev.zalvenex.offgrid.world.Overlay;
import dev.zalvenex.offgrid.world.OverlayContext;
import dev.zalvenex.offgrid.world.OverlayHitResult;

import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(Projectile.class)
public abstract class ProjectileMixin {
    @WrapMethod(method = "onHitBlock")
    private void offgrid$hitOverlay(BlockHitResult result, Operation<Void> original) {
        Level level = ((Projectile) (Object) this).level();
        // Only an OverlayHitResult is looked up, by its block position and overlay id; every other
        // result gives null.
        Overlay overlay = result instanceof OverlayHitResult hit ? Cells.find(level, hit.getBlockPos(), hit.getOverlayId()) : null;
        if (overlay == null) {
            original.call(result);
            return;
        }
        // The original handling still runs with the same result, but inside the overlay's context
        // at the hit position.
        OverlayContext.run(level, result.getBlockPos(), overlay, () -> original.call(result));
	}
}
