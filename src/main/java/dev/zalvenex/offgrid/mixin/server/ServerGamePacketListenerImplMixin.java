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

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ServerboundSignUpdatePacket;
import net.minecraft.network.protocol.game.ServerboundUseItemOnPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.server.network.FilteredText;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Handles overlay sign updates and resyncs cells around item use on blocks. */
@Mixin(ServerGamePacketListenerImpl.class)
public abstract class ServerGamePacketListenerImplMixin {

    @Shadow public ServerPlayer player;

    @Inject(method = "updateSignText", at = @At("HEAD"), cancellable = true)
    private void offgrid$updateOverlaySign(ServerboundSignUpdatePacket packet, List<FilteredText> texts,
                                           CallbackInfo ci) {
        // A false result lets the vanilla sign update run as usual.
        if (Interactions.updateSign(this.player, packet.getPos(), packet.isFrontText(), texts)) ci.cancel();
    }

    // The packet first arrives off the server thread; only clear the focus on the server thread.
    @Inject(method = "handleUseItemOn", at = @At("HEAD"))
    private void offgrid$dropOverlayFocus(ServerboundUseItemOnPacket packet, CallbackInfo ci) {
        if (this.player.serverLevel().getServer().isSameThread()) {
            OverlayFocus.clear(this.player.serverLevel(), this.player);
        }
    }

    @Inject(method = "handleUseItemOn", at = @At("RETURN"))
    private void offgrid$resyncUsedCells(ServerboundUseItemOnPacket packet, CallbackInfo ci) {
        // Both the clicked block and the block adjacent through the hit face are resent, since a
        // use can change either; this happens at every return of the handler, whatever the
        // outcome.
        BlockHitResult hit = packet.getHitResult();
        BlockPos pos = hit.getBlockPos();
        Cells.sendTo(this.player, this.player.serverLevel(), pos);
        Cells.sendTo(this.player, this.player.serverLevel(), pos.relative(hit.getDirection()));
    }
}
