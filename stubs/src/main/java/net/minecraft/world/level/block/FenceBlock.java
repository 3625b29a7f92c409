// Stand-in for Minecraft's FenceBlock: a fence post that joins fences of its kind and sturdy faces beside it.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.material.Fluids;

public class FenceBlock extends CrossCollisionBlock {
    public static final MapCodec<FenceBlock> CODEC = simpleCodec(FenceBlock::new);

    public FenceBlock(Properties properties) {
        super(2.0F, 2.0F, 16.0F, 24.0F, properties);
        registerDefaultState(defaultBlockState().setValue(NORTH, false).setValue(EAST, false).setValue(SOUTH, false)
                .setValue(WEST, false).setValue(WATERLOGGED, false));
    }

    @Override
    protected MapCodec<? extends FenceBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(NORTH, EAST, WEST, SOUTH, WATERLOGGED);
    }

    public boolean connectsTo(BlockState state, boolean sturdy, Direction direction) {
        // Joins any FenceBlock or sturdy face; the game's fence keeps wooden and non-wooden fences
        // apart, also joins fence gates turned toward it, and refuses some sturdy blocks such as
        // pumpkins.
        return state.getBlock() instanceof FenceBlock || sturdy;
    }

    private boolean connects(BlockGetter level, BlockPos pos, Direction direction) {
        BlockPos neighborPos = pos.relative(direction);
        BlockState neighbor = level.getBlockState(neighborPos);
        return connectsTo(neighbor, neighbor.isFaceSturdy(level, neighborPos, direction.getOpposite()), direction.getOpposite());
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockGetter level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        return super.getStateForPlacement(context)
                .setValue(NORTH, connects(level, pos, Direction.NORTH))
                .setValue(EAST, connects(level, pos, Direction.EAST))
                .setValue(SOUTH, connects(level, pos, Direction.SOUTH))
                .setValue(WEST, connects(level, pos, Direction.WEST))
                .setValue(WATERLOGGED, level.getFluidState(pos).getType() == Fluids.WATER);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // A waterlogged fence schedules no water tick here, which the game's fence does in this
        // method.
        if (direction.getAxis().isHorizontal()) {
            boolean connected = connectsTo(neighborState, neighborState.isFaceSturdy(level, neighborPos, direction.getOpposite()), direction.getOpposite());
            return state.setValue(PROPERTY_BY_DIRECTION.get(direction), connected);
        }
        return super.updateShape(state, direction, neighborState, level, pos, neighborPos);
    }
}
