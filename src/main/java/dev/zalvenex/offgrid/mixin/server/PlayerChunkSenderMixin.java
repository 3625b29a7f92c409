/*
 * Hooks the end of the static chunk-sending method of PlayerChunkSender, so OffgridEvents.onChunkSent
 * receives the connection's player, the level and the chunk only after the vanilla sending code
 * has run, keeping offgrid data in step with every chunk a player is sent.
 */
package dev.zalvenex.offgrid.mixin.server;

import dev.zalvenex.offgrid.world.OffgridEvents;

import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.network.PlayerChunkSender;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Sends the offgrid data of each chunk sent to a player. */
@Mixin(PlayerChunkSender.class)
public abstract class PlayerChunkSenderMixin {

    @Inject(method = "sendChunk", at = @At("TAIL"))
    private static void offgrid$sendOffgridChunk(ServerGamePacketListenerImpl connection, ServerLevel level,
                                                 LevelChunk chunk, CallbackInfo ci) {
        OffgridEvents.onChunkSent(connection.player, level, chunk);
    }
}
