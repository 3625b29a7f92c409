// Stand-in for Minecraft's LightChunk: a chunk that can list its light sources.
package net.minecraft.world.level.chunk;

import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public interface LightChunk {
    void findBlockLightSources(BiConsumer<BlockPos, BlockState> output);
}
