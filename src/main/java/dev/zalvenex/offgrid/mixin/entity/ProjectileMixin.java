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

import net.minecraft.class_1676;
import net.minecraft.class_1937;
import net.minecraft.class_3965;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(class_1676.class)
public abstract class ProjectileMixin {
    @WrapMethod(method = "method_24920")
    private void offgrid$hitOverlay(class_3965 result, Operation<Void> original) {
        class_1937 level = ((class_1676) (Object) this).method_37908();
        // Only an OverlayHitResult is looked up, by its block position and overlay id; every other
        // result gives null.
        Overlay overlay = result instanceof OverlayHitResult hit ? Cells.find(level, hit.method_17777(), hit.getOverlayId()) : null;
        if (overlay == null) {
            original.call(result);
            return;
        }
        // The original handling still runs with the same result, but inside the overlay's context
        // at the hit position.
        OverlayContext.run(level, result.method_17777(), overlay, () -> original.call(result));
	}
}
