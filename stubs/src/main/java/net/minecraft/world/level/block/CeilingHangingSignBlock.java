// Stand-in for Minecraft's CeilingHangingSignBlock: a sign hung from the block above.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

public class CeilingHangingSignBlock extends Block {
    public CeilingHangingSignBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends CeilingHangingSignBlock> codec() {
        return MapCodec.unit(() -> this);
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // Asks for a fully sturdy underside above, where the game's hanging sign accepts center
        // support.
        return level.getBlockState(pos.above()).isFaceSturdy(level, pos.above(), net.minecraft.core.Direction.DOWN);
    }
}
