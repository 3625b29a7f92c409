// Stand-in for Immersive Portals' PlayerChunkLoading: sends chunks to players, and remembers who was sent which.
package qouteall.imm_ptl.core.chunk_loading;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.level.chunk.LevelChunk;

public final class PlayerChunkLoading {
    private PlayerChunkLoading() {
    }

    public static void sendChunkPacket(ServerGamePacketListenerImpl listener, ServerLevel level, LevelChunk chunk) {
        ImmPtlChunkTracking.markSent(listener.player, level.dimension(), chunk.getPos().x, chunk.getPos().z);
    }
}
