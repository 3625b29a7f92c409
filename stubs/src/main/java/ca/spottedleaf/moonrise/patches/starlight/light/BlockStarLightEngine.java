// Stand-in for Moonrise's BlockStarLightEngine: the block light engine Moonrise puts in the game's place. It spreads
// light as the game's engine does, from each chunk's light sources, asking the loader hooks for their emission.
package ca.spottedleaf.moonrise.patches.starlight.light;

import ca.spottedleaf.moonrise.common.PlatformHooks;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LightChunk;
import net.minecraft.world.level.chunk.LightChunkGetter;
import net.minecraft.world.level.lighting.BlockLightSectionStorage;
import net.minecraft.world.level.lighting.LightEngine;

public final class BlockStarLightEngine extends LightEngine<BlockLightSectionStorage.BlockDataLayerStorageMap, BlockLightSectionStorage> {
    public BlockStarLightEngine(LightChunkGetter lightAccess) {
        super(lightAccess, new BlockLightSectionStorage(lightAccess));
    }

    /** The positions of the chunk's blocks that give off light. */
    protected List<BlockPos> getSources(LightChunkGetter lightAccess, ChunkAccess chunk) {
        List<BlockPos> sources = new ArrayList<>();
        chunk.forEachBlock((pos, state) -> {
            if (state.getLightEmission() > 0) sources.add(pos.immutable());
        });
        return sources;
    }

    @Override
    protected void findSources(LightChunk chunk, BiConsumer<BlockPos, BlockState> output) {
        if (!(chunk instanceof ChunkAccess access)) return;
        BlockGetter level = this.chunkSource.getLevel();
        for (BlockPos source : getSources(this.chunkSource, access)) output.accept(source, level.getBlockState(source));
    }

    @Override
    protected int getEmission(long packedPos, BlockState state) {
        return PlatformHooks.get().getLightEmission(state, this.chunkSource.getLevel(), BlockPos.of(packedPos));
    }
}
