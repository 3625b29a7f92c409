// Stand-in for Sable's LevelPlot: the chunks that hold one sub-level's blocks, dropped together when it goes.
package dev.ryanhcode.sable.sublevel.plot;

import java.util.ArrayList;
import java.util.List;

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
