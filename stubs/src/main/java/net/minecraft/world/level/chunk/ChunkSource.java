// Stand-in for Minecraft's ChunkSource: hands out a level's chunks and its light engine.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.lighting.LevelLightEngine;

import org.jetbrains.annotations.Nullable;

public abstract class ChunkSource implements LightChunkGetter, AutoCloseable {
    @Nullable
    public abstract ChunkAccess getChunk(int x, int z, boolean load);

    @Nullable
    public abstract LevelChunk getChunkNow(int x, int z);

    public boolean hasChunk(int x, int z) {
        return getChunkNow(x, z) != null;
    }

    public abstract LevelLightEngine getLightEngine();

    @Override
    @Nullable
    public LightChunk getChunkForLighting(int x, int z) {
        return getChunkNow(x, z);
    }

    @Override
    public abstract BlockGetter getLevel();

    @Override
    public void close() {
    }
}
