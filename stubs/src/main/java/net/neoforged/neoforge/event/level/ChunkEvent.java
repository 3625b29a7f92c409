// Stand-in for NeoForge's ChunkEvent: a chunk of a level loads or unloads.
package net.neoforged.neoforge.event.level;

import net.minecraft.world.level.chunk.ChunkAccess;

/**
 * The level is null unless the chunk is a LevelChunk; Load also keeps the newChunk flag it was
 * given.
 */
public class ChunkEvent extends LevelEvent {
    private final ChunkAccess chunk;

    public ChunkEvent(ChunkAccess chunk) {
        super(chunk instanceof net.minecraft.world.level.chunk.LevelChunk loaded ? loaded.getLevel() : null);
        this.chunk = chunk;
    }

    public ChunkAccess getChunk() {
        return this.chunk;
    }

    public static class Load extends ChunkEvent {
        private final boolean newChunk;

        public Load(ChunkAccess chunk, boolean newChunk) {
            super(chunk);
            this.newChunk = newChunk;
        }

        public boolean isNewChunk() {
            return this.newChunk;
        }
    }

    public static class Unload extends ChunkEvent {
        public Unload(ChunkAccess chunk) {
            super(chunk);
        }
    }
}
