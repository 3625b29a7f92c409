// Stand-in for Minecraft's Biome: only its temperature, which decides whether snow falls.
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class Biome {
    private final float temperature;

    public Biome(float temperature) {
        this.temperature = temperature;
    }

    public boolean coldEnoughToSnow(BlockPos pos) {
        return this.temperature < 0.15F;
    }

    /** Whether snow may settle at the position: cold, in the air, and on a block snow can rest on. */
    public boolean shouldSnow(LevelReader level, BlockPos pos) {
        if (!coldEnoughToSnow(pos)) return false;
        if (pos.getY() < level.getMinBuildHeight() || pos.getY() >= level.getMaxBuildHeight()) return false;
        BlockState state = level.getBlockState(pos);
        return (state.isAir() || state.is(Blocks.SNOW)) && Blocks.SNOW.defaultBlockState().canSurvive(level, pos);
    }
}
