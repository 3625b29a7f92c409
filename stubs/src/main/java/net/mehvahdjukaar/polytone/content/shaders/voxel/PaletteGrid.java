// Stand-in for Polytone's PaletteGrid: the voxel volume its light shaders read, the light each block position gives off.
package net.mehvahdjukaar.polytone.content.shaders.voxel;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;

public class PaletteGrid {
    private final Map<BlockPos, Integer> light = new HashMap<>();

    /** Reads a section of the chunk into the volume; a section of air alone is skipped. */
    public void fillSection(ClientLevel level, LevelChunk chunk, SectionPos pos, BlockEntitySlot slot) {
        LevelChunkSection section = chunk.getSection(chunk.getSectionIndexFromSectionY(pos.y()));
        if (section.hasOnlyAir()) return;
        for (int y = 0; y < 16; y++)
            for (int z = 0; z < 16; z++)
                for (int x = 0; x < 16; x++)
                    put(new BlockPos(pos.minBlockX() + x, pos.minBlockY() + y, pos.minBlockZ() + z), section.getBlockState(x, y, z));
    }

    /** Reads one block again, as when it was marked dirty. */
    public void updateBlock(Level level, BlockPos pos) {
        put(pos.immutable(), level.getBlockState(pos));
    }

    public int lightAt(BlockPos pos) {
        return this.light.getOrDefault(pos, 0);
    }

    private void put(BlockPos pos, BlockState state) {
        if (state.getLightEmission() > 0) this.light.put(pos, state.getLightEmission());
        else this.light.remove(pos);
    }

    /** The block entities a filled section holds. */
    public static class BlockEntitySlot {
    }
}
