// Stand-in for Minecraft's PlayerChunkSender: sends a player the chunks around it; while Immersive Portals is present,
// through its chunk loading, as its mixins make the game do.
package net.minecraft.server.network;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.chunk.LevelChunk;

import qouteall.imm_ptl.core.chunk_loading.PlayerChunkLoading;

import standin.launch.Patched;

public class PlayerChunkSender {
    private final Set<Long> sent = new HashSet<>();

    /** Sends each chunk the player sees and has not been sent yet. */
    public void sendNextChunks(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        for (LevelChunk chunk : level.getChunkSource().chunkMap.getChunks()) {
            if (level.getChunkSource().chunkMap.getPlayers(chunk.getPos(), false).contains(player) && this.sent.add(chunk.getPos().toLong())) {
                if (Patched.immersivePortals) PlayerChunkLoading.sendChunkPacket(player.connection, level, chunk);
                else sendChunk(player.connection, level, chunk);
            }
        }
    }

    private static void sendChunk(ServerGamePacketListenerImpl connection, ServerLevel level, LevelChunk chunk) {
        connection.send(new ClientboundLevelChunkWithLightPacket(chunk, level.getChunkSource().getLightEngine(), null, null));
    }
}
