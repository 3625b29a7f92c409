// Stand-in for Immersive Portals' PlayerChunkLoading: sends players chunks (in place of the game's chunk sending, and
// of other dimensions through portals), redirected to the chunk's dimension, and remembers who was sent which.
package qouteall.imm_ptl.core.chunk_loading;

import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.level.chunk.LevelChunk;

import qouteall.imm_ptl.core.network.PacketRedirection;

public final class PlayerChunkLoading {
    private PlayerChunkLoading() {
    }

    public static void sendChunkPacket(ServerGamePacketListenerImpl listener, ServerLevel level, LevelChunk chunk) {
        ImmPtlChunkTracking.markSent(listener.player, level.dimension(), chunk.getPos().x, chunk.getPos().z);
        PacketRedirection.withForceRedirect(level, () -> listener.send(new ClientboundLevelChunkWithLightPacket(chunk, level.getChunkSource().getLightEngine(), null, null)));
    }
}
