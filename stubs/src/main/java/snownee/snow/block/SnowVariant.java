// Stand-in for Snow Real Magic's SnowVariant: a block that is snow on top of another block.
package snownee.snow.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public interface SnowVariant {
    /** The block under the snow. */
    @Nullable
    BlockState srm$getRaw(BlockState state, BlockGetter level, BlockPos pos);

    /** How many snow layers cover it. */
    int srm$layers(BlockState state, BlockGetter level, BlockPos pos);
}
