// Stand-in for Clutter No More's StepBlock (a sibling mod): a quarter-block step.
package dev.zalvenex.clutternomore.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class StepBlock extends Block {
    public StepBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends StepBlock> codec() {
        return MapCodec.unit(() -> this);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Block.box(0, 0, 0, 16, 8, 8);
    }
}
