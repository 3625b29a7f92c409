/*
 * Hooks two packet handlers of a player's connection. Sign updates are offered to
 * Interactions.updateSign first, and the vanilla handler is skipped when it reports them handled.
 * Use-on-block packets clear the player's OverlayFocus on entry and, on return, resend the cells
 * at the clicked position and at its neighbour through the clicked face.
 */
package dev.zalvenex.offgrid.mixin.server;

import dev.zalvenex.offgrid.world.Cells;
import dev.zalvenex.offgrid.world.Interactions;
import dev.zalvenex.offgrid.world.OverlayFocus;

import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_2877;
import net.minecraft.class_2885;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_3965;
import net.minecraft.class_5837;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Handles overlay sign updates and resyncs cells around item use on blocks. */
@Mixin(class_3244.class)
public abstract class ServerGamePacketListenerImplMixin {

    @Shadow public class_3222 field_14140;

    @Inject(method = "method_31282", at = @At("HEAD"), cancellable = true)
    private void offgrid$updateOverlaySign(class_2877 packet, List<class_5837> texts,
                                           CallbackInfo ci) {
        boolean handled = Interactions.updateSign(this.field_14140, packet.method_12510(),
                packet.method_49751(), texts);
        // A false result lets the vanilla sign update run as usual.
        if (handled) ci.cancel();
    }

    // The packet first arrives off the server thread; only clear the focus on the server thread.
    @Inject(method = "method_12046", at = @At("HEAD"))
    private void offgrid$dropOverlayFocus(class_2885 packet, CallbackInfo ci) {
        if (this.field_14140.method_51469().method_8503().method_18854()) {
            OverlayFocus.clear(this.field_14140.method_51469(), this.field_14140);
        }
    }

    @Inject(method = "method_12046", at = @At("RETURN"))
    private void offgrid$resyncUsedCells(class_2885 packet, CallbackInfo ci) {
        // Both the clicked block and the block adjacent through the hit face are resent, since a
        // use can change either; this happens at every return of the handler, whatever the
        // outcome.
        class_3965 hit = packet.method_12543();
        class_2338 pos = hit.method_17777();
        Cells.sendTo(this.field_14140, this.field_14140.method_51469(), pos);
        Cells.sendTo(this.field_14140, this.field_14140.method_51469(), pos.method_10093(hit.method_17780()));
    }
}
