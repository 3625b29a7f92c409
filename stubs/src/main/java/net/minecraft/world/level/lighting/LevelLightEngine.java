// Stand-in for Minecraft's LevelLightEngine: a level's light layers. The stand-in computes block light; sky light is
// full above the highest block of a column and none below it.
package net.minecraft.world.level.lighting;

import ca.spottedleaf.moonrise.patches.starlight.light.BlockStarLightEngine;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.chunk.LightChunkGetter;

import standin.launch.Patched;

public class LevelLightEngine implements LightEventListener {
    private final LightChunkGetter chunkSource;
    private final LayerLightEventListener blockEngine;
    private final LayerLightEventListener skyListener = new LayerLightEventListener() {
        @Override
        public int getLightValue(BlockPos pos) {
            BlockGetter level = LevelLightEngine.this.chunkSource.getLevel();
            for (int y = pos.getY() + 1; y < level.getMaxBuildHeight(); y++) {
                BlockPos above = new BlockPos(pos.getX(), y, pos.getZ());
                if (level.getBlockState(above).getLightBlock(level, above) > 0) return 0;
            }
            return LightEngine.MAX_LEVEL;
        }

        @Override
        public void checkBlock(BlockPos pos) {
        }

        @Override
        public boolean hasLightWork() {
            return false;
        }

        @Override
        public int runLightUpdates() {
            return 0;
        }
    };

    /**
     * hasBlockLight and hasSkyLight are ignored, so both layers always exist; the game leaves a
     * layer out when its flag is false.
     */
    public LevelLightEngine(LightChunkGetter chunkSource, boolean hasBlockLight, boolean hasSkyLight) {
        this.chunkSource = chunkSource;
        // Moonrise, or Starlight, lights blocks with its own engine in the game's place
        this.blockEngine = Patched.moonrise ? new BlockStarLightEngine(chunkSource)
                : Patched.starlight ? new ca.spottedleaf.starlight.common.light.BlockStarLightEngine(chunkSource) : new BlockLightEngine(chunkSource);
    }

    @Override
    public void checkBlock(BlockPos pos) {
        this.blockEngine.checkBlock(pos);
    }

    @Override
    public boolean hasLightWork() {
        return this.blockEngine.hasLightWork();
    }

    @Override
    public int runLightUpdates() {
        return this.blockEngine.runLightUpdates();
    }

    public LayerLightEventListener getLayerListener(LightLayer layer) {
        return layer == LightLayer.BLOCK ? this.blockEngine : this.skyListener;
    }

    public int getRawBrightness(BlockPos pos, int skyDarken) {
        return Math.max(this.blockEngine.getLightValue(pos), this.skyListener.getLightValue(pos) - skyDarken);
    }
}
