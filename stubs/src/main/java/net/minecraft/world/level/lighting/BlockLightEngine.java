// Stand-in for Minecraft's BlockLightEngine: block light, from the light each block gives off.
package net.minecraft.world.level.lighting;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LightChunkGetter;

public final class BlockLightEngine extends LightEngine<BlockLightSectionStorage.BlockDataLayerStorageMap, BlockLightSectionStorage> {
    public BlockLightEngine(LightChunkGetter chunkSource) {
        super(chunkSource, new BlockLightSectionStorage(chunkSource));
    }

    @Override
    protected int getEmission(long packedPos, BlockState state) {
        return state.getLightEmission();
    }
}
