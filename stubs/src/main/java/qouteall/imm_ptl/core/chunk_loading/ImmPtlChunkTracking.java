// Stand-in for Immersive Portals' ImmPtlChunkTracking: which players see a chunk of a dimension: those it was sent to.
package qouteall.imm_ptl.core.chunk_loading;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public final class ImmPtlChunkTracking {
    private static final Map<ResourceKey<Level>, Map<Long, Set<ServerPlayer>>> VIEWERS = new ConcurrentHashMap<>();

    private ImmPtlChunkTracking() {
    }

    /**
     * Nothing here ever drops a player from a chunk, where Immersive Portals stops counting a
     * player once the chunk unloads for them.
     */
    static void markSent(ServerPlayer player, ResourceKey<Level> dimension, int x, int z) {
        VIEWERS.computeIfAbsent(dimension, d -> new ConcurrentHashMap<>())
                .computeIfAbsent(ChunkPos.asLong(x, z), k -> new LinkedHashSet<>()).add(player);
    }

    public static Stream<ServerPlayer> getPlayersViewingChunk(ResourceKey<Level> dimension, int x, int z) {
        Set<ServerPlayer> players = VIEWERS.getOrDefault(dimension, Map.of()).getOrDefault(ChunkPos.asLong(x, z), Set.of());
        return players.stream().filter(player -> !player.isRemoved());
    }
}
