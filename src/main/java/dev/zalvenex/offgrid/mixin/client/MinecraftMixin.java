/*
 * Wraps method_1511 of class_310. When the current target is an overlay hit, the original runs
 * with that overlay entered into OverlayContext at the hit position.
 */
package dev.zalvenex.offgrid.mixin.client;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.zalvenex.offgrid.world.Cells;
import dev.zalvenex.offgrid.world.Overlay;
import dev.zalvenex.offgrid.world.OverlayContext;
import dev.zalvenex.offgrid.world.OverlayHitResult;

import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_638;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(class_310.class)
public abstract class MinecraftMixin {
    @WrapMethod(method = "method_1511")
    private void offgrid$pickOverlay(final Operation<Void> original) {
        final class_310 minecraft = (class_310) (Object) this;
        // With no level, or with a target that is not an OverlayHitResult, the original runs
        // unchanged.
        if (minecraft.field_1687 == null || !(minecraft.field_1765 instanceof final OverlayHitResult hit)) {
            original.call();
            return;
        }
        // Cells.find resolves the overlay from the hit position and overlay id; a null result
        // falls back to the original.
        final Overlay overlay = Cells.find(minecraft.field_1687, hit.method_17777(), hit.getOverlayId());
        if (overlay == null) {
            original.call();
            return;
        }
        // materialize is called on the overlay before the context is entered, and on every path
        // the original runs exactly once.
        overlay.materialize(minecraft.field_1687, hit.method_17777());
        final class_638 level = minecraft.field_1687;
        final class_2338 pos = hit.method_17777();
        OverlayContext.run(level, pos, overlay, () -> {
            original.call();
        });
    }
}
