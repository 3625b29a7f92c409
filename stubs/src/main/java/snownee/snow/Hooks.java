// Stand-in for Snow Real Magic's Hooks: snow settling on a block it can cover turns the block into its snowy variant,
// which keeps the block and the snow's layers.
package snownee.snow;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.state.BlockState;

import snownee.snow.block.entity.SnowBlockEntity;

public final class Hooks {
    private Hooks() {
    }

    /** Covers the block at the position with layers of snow; false when it has no snowy variant. */
    public static boolean convert(LevelAccessor level, BlockPos pos, BlockState state, int layers, int flags) {
        if (!(state.getBlock() instanceof FenceBlock)) return false;
        if (!level.setBlock(pos, SnowRealMagic.FENCE.withPropertiesOf(state), flags)) return false;
        if (level.getBlockEntity(pos) instanceof SnowBlockEntity snow) snow.cover(state, layers);
        return true;
    }
}
