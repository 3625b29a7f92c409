// Stand-in for Minecraft's ChunkMap: a level's loaded chunks, which players see them, and where chunks are saved.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

public class ChunkMap {
    private final ServerLevel level;
    private final Map<Long, LevelChunk> loaded = new LinkedHashMap<>();
    private final List<Consumer<LevelChunk>> loadListeners = new ArrayList<>();
    private final List<Consumer<LevelChunk>> unloadListeners = new ArrayList<>();
    private final int viewDistance = 2;

    public ChunkMap(ServerLevel level) {
        this.level = level;
    }

    /** The players within view distance of the chunk. */
    public List<ServerPlayer> getPlayers(ChunkPos pos, boolean onlyOnEdge) {
        List<ServerPlayer> seeing = new ArrayList<>();
        for (ServerPlayer player : this.level.players()) {
            ChunkPos at = new ChunkPos(player.blockPosition());
            int distance = Math.max(Math.abs(at.x - pos.x), Math.abs(at.z - pos.z));
            if (onlyOnEdge ? distance == this.viewDistance : distance <= this.viewDistance) seeing.add(player);
        }
        return seeing;
    }

    LevelChunk get(long key) {
        return this.loaded.get(key);
    }

    /** Adds a chunk as loaded and tells the listeners, as the game's chunk loading does. */
    void add(LevelChunk chunk) {
        this.loaded.put(chunk.getPos().toLong(), chunk);
        chunk.setLoaded(true);
        this.loadListeners.forEach(listener -> listener.accept(chunk));
    }

    /** Drops a chunk after telling the listeners. */
    void remove(LevelChunk chunk) {
        this.unloadListeners.forEach(listener -> listener.accept(chunk));
        chunk.setLoaded(false);
        chunk.clearAllBlockEntities();
        this.loaded.remove(chunk.getPos().toLong());
    }

    public Collection<LevelChunk> getChunks() {
        return List.copyOf(this.loaded.values());
    }

    /** Hooks for the loader's chunk events. */
    public void onLoad(Consumer<LevelChunk> listener) {
        this.loadListeners.add(listener);
    }

    public void onUnload(Consumer<LevelChunk> listener) {
        this.unloadListeners.add(listener);
    }
}
