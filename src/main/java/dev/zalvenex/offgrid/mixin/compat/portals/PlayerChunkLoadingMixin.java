/*
 * Hooks Immersive Portals' chunk sending so that each time a chunk packet is sent,
 * OffgridEvents.onChunkSent is called with the same level and chunk and with
 * connection.player.
 */
package dev.zalvenex.offgrid.mixin.compat.portals;

import dev.zalvenex.offgrid.platform.condition.IfAnyModPresent;
import dev.zalvenex.offgrid.world.OffgridEvents;

import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import qouteall.imm_ptl.core.chunk_loading.PlayerChunkLoading;

/** Pushes cells to a player alongside their chunk when Immersive Portals sends chunks. */
@Pseudo
@IfAnyModPresent({"imm_ptl_core", "immersive_portals", "immersive_portals_core"})
@Mixin(value = PlayerChunkLoading.class, remap = false)
public abstract class PlayerChunkLoadingMixin {

    // TAIL puts the call just before sendChunkPacket's final return, after its own packet code,
    // and remap is off because the target is not a game class.
    @Inject(method = "sendChunkPacket", at = @At("TAIL"))
    private static void offgrid$sendCells(ServerGamePacketListenerImpl connection, ServerLevel level, LevelChunk chunk, CallbackInfo ci) {
        OffgridEvents.onChunkSent(connection.player, level, chunk);
    }
}
