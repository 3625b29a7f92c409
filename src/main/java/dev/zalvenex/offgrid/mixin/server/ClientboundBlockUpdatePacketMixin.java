/*
 * Replaces the state a block update packet carries once either constructor has finished, using
 * Cells.realState for the packet position. The getter constructor swaps when OverlayContext
 * reports an active overlay at that level and position; the explicit-state constructor swaps only
 * when the current frame belongs to a class_3218 and its host equals the packet position.
 */
package dev.zalvenex.offgrid.mixin.server;

import dev.zalvenex.offgrid.world.Cells;
import dev.zalvenex.offgrid.world.OverlayContext;

import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2626;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Both packet constructors send the real state instead of the host block while an overlay is active. */
@Mixin(class_2626.class)
public abstract class ClientboundBlockUpdatePacketMixin {

    @Shadow @Final @Mutable private class_2680 field_12051;

    @Inject(method = "<init>(Lnet/minecraft/class_1922;Lnet/minecraft/class_2338;)V",
            at = @At("TAIL"))
    private void offgrid$sendRealState(class_1922 getter, class_2338 pos, CallbackInfo ci) {
        // A getter that is not a class_1937 is left alone, since both the overlay check and
        // Cells.realState take a level.
        if (getter instanceof class_1937 level && OverlayContext.isActiveAt(level, pos)) {
            this.field_12051 = Cells.realState(level, pos);
        }
    }

    @Inject(method = "<init>(Lnet/minecraft/class_2338;Lnet/minecraft/class_2680;)V",
            at = @At("TAIL"))
    private void offgrid$sendRealGivenState(class_2338 pos, class_2680 state, CallbackInfo ci) {
        OverlayContext.Frame frame = OverlayContext.current();
        // Without a current frame, or for any position other than the frame's host, the given
        // state is sent unchanged.
        if (frame != null && frame.getLevel() instanceof class_3218 level
                && frame.getHost().equals(pos)) {
            this.field_12051 = Cells.realState(level, pos);
        }
    }
}
