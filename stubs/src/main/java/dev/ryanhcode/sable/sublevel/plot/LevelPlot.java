// Stand-in for Sable's LevelPlot: the chunks that hold one sub-level's blocks, dropped together when it goes.
package dev.ryanhcode.sable.sublevel.plot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Vec3i;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;

public class LevelPlot {
    protected final Level level;
    private final List<LevelChunk> chunks = new ArrayList<>();

    public LevelPlot(Level level) {
        this.level = level;
    }

    public void addChunkHolder(LevelChunk chunk) {
        this.chunks.add(chunk);
    }

    public List<LevelChunk> getChunks() {
        return List.copyOf(this.chunks);
    }

    /** Whether one of the plot's chunks holds the position, in a level of that dimension. */
    public boolean holds(ResourceKey<Level> dimension, Vec3i pos) {
        ChunkPos chunk = new ChunkPos(pos.getX() >> 4, pos.getZ() >> 4);
        return this.level.dimension() == dimension && this.chunks.stream().anyMatch(held -> held.getPos().equals(chunk));
    }

    /** The sub-level is gone: every chunk holder of the plot is removed. */
    public void onRemove() {
        for (LevelChunk chunk : getChunks()) onRemoveChunkHolder(chunk);
    }

    public void onRemoveChunkHolder(LevelChunk chunk) {
        this.chunks.remove(chunk);
        chunk.setLoaded(false);
        chunk.clearAllBlockEntities();
    }
}
