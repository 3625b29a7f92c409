// Stand-in for Minecraft's LightChunkGetter: the chunks a light engine reads.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.BlockGetter;

import org.jetbrains.annotations.Nullable;

public interface LightChunkGetter {
    @Nullable
    LightChunk getChunkForLighting(int x, int z);

    BlockGetter getLevel();
}
