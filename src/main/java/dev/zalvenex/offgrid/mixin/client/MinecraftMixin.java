/*
 * Wraps pickBlock of Minecraft. When the current target is an overlay hit, the original runs
 * with that overlay entered into OverlayContext at the hit position.
 */
package dev.zalvenex.offgrid.mixin.client;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.zalvenex.offgrid.world.Cells;
import dev.zalvenex.offgrid.world.Overlay;
import dev.zalvenex.offgrid.world.OverlayContext;
import dev.zalvenex.offgrid.world.OverlayHitResult;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(Minecraft.class)
public abstract class MinecraftMixin {
    @WrapMethod(method = "pickBlock")
    private void offgrid$pickOverlay(final Operation<Void> original) {
        final Minecraft minecraft = (Minecraft) (Object) this;
        // With no level, or with a target that is not an OverlayHitResult, the original runs
        // unchanged.
        if (minecraft.level == null || !(minecraft.hitResult instanceof final OverlayHitResult hit)) {
            original.call();
            return;
        }
        // Cells.find resolves the overlay from the hit position and overlay id; a null result
        // falls back to the original.
        final Overlay overlay = Cells.find(minecraft.level, hit.getBlockPos(), hit.getOverlayId());
        if (overlay == null) {
            original.call();
            return;
        }
        // materialize is called on the overlay before the context is entered, and on every path
        // the original runs exactly once.
        overlay.materialize(minecraft.level, hit.getBlockPos());
        OverlayContext.run(minecraft.level, hit.getBlockPos(), overlay, () -> original.call());
    }
}
