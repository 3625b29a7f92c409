// Stand-in for Minecraft's LevelChunkSection: a view of a chunk's 16 blocks high section, over the chunk's own states.
package net.minecraft.world.level.chunk;

import java.util.Arrays;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    private final BlockState[] states;

    LevelChunkSection(BlockState[] states) {
        this.states = states;
    }

    public boolean hasOnlyAir() {
        return Arrays.stream(this.states).allMatch(state -> state == null || state.isAir());
    }

    public BlockState getBlockState(int x, int y, int z) {
        BlockState state = this.states[(y << 8) | (z << 4) | x];
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }
}
