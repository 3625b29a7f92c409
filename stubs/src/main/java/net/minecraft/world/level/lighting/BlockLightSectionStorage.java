// Stand-in for Minecraft's BlockLightSectionStorage: the stored block light.
package net.minecraft.world.level.lighting;

import net.minecraft.world.level.chunk.LightChunkGetter;

public class BlockLightSectionStorage extends LayerLightSectionStorage<BlockLightSectionStorage.BlockDataLayerStorageMap> {
    public BlockLightSectionStorage(LightChunkGetter chunkSource) {
        super(chunkSource);
    }

    /** The game's per-layer section map type; the stand-in keeps its sections in the storage itself. */
    public static final class BlockDataLayerStorageMap {
        private BlockDataLayerStorageMap() {
        }
    }
}
