// Stand-in for Minecraft's WallBlock: a wall post joining walls, fences and sturdy faces; UP is false only on a straight run.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.WallSide;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class WallBlock extends Block implements SimpleWaterloggedBlock {
    public static final MapCodec<WallBlock> CODEC = simpleCodec(WallBlock::new);
    public static final BooleanProperty UP = BlockStateProperties.UP;
    public static final EnumProperty<WallSide> EAST_WALL = BlockStateProperties.EAST_WALL;
    public static final EnumProperty<WallSide> NORTH_WALL = BlockStateProperties.NORTH_WALL;
    public static final EnumProperty<WallSide> SOUTH_WALL = BlockStateProperties.SOUTH_WALL;
    public static final EnumProperty<WallSide> WEST_WALL = BlockStateProperties.WEST_WALL;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;
    private static final Map<Direction, EnumProperty<WallSide>> SIDES = Map.of(
            Direction.NORTH, NORTH_WALL, Direction.EAST, EAST_WALL, Direction.SOUTH, SOUTH_WALL, Direction.WEST, WEST_WALL);

    public WallBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(UP, true).setValue(NORTH_WALL, WallSide.NONE).setValue(EAST_WALL, WallSide.NONE)
                .setValue(SOUTH_WALL, WallSide.NONE).setValue(WEST_WALL, WallSide.NONE).setValue(WATERLOGGED, false));
    }

    @Override
    protected MapCodec<? extends WallBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(UP, NORTH_WALL, EAST_WALL, WEST_WALL, SOUTH_WALL, WATERLOGGED);
    }

    private VoxelShape shape(BlockState state, double top) {
        VoxelShape shape = state.getValue(UP) ? Block.box(4, 0, 4, 12, top, 12) : Shapes.empty();
        // Sides stay at most 14 high, the LOW height, even in the 24-high collision shape, where
        // Minecraft's sides reach 24.
        if (state.getValue(NORTH_WALL) != WallSide.NONE) shape = Shapes.or(shape, Block.box(5, 0, 0, 11, Math.min(top, 14), 11));
        if (state.getValue(SOUTH_WALL) != WallSide.NONE) shape = Shapes.or(shape, Block.box(5, 0, 5, 11, Math.min(top, 14), 16));
        if (state.getValue(WEST_WALL) != WallSide.NONE) shape = Shapes.or(shape, Block.box(0, 0, 5, 11, Math.min(top, 14), 11));
        if (state.getValue(EAST_WALL) != WallSide.NONE) shape = Shapes.or(shape, Block.box(5, 0, 5, 16, Math.min(top, 14), 11));
        return shape;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shape(state, 16);
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shape(state, 24);
    }

    private static boolean connectsTo(BlockState state, boolean sturdy) {
        // Walls here join fences but not fence gates or iron bars, the reverse of Minecraft's
        // walls.
        return state.getBlock() instanceof WallBlock || state.getBlock() instanceof FenceBlock || sturdy;
    }

    /** Connects each side, then keeps the post unless the wall runs straight through. */
    private BlockState connect(BlockGetter level, BlockPos pos, BlockState state) {
        BlockState connected = state;
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos neighborPos = pos.relative(direction);
            BlockState neighbor = level.getBlockState(neighborPos);
            boolean joins = connectsTo(neighbor, neighbor.isFaceSturdy(level, neighborPos, direction.getOpposite()));
            // Joined sides are always LOW here; Minecraft makes a side TALL when the block above
            // covers it.
            connected = connected.setValue(SIDES.get(direction), joins ? WallSide.LOW : WallSide.NONE);
        }
        boolean north = connected.getValue(NORTH_WALL) != WallSide.NONE, south = connected.getValue(SOUTH_WALL) != WallSide.NONE;
        boolean east = connected.getValue(EAST_WALL) != WallSide.NONE, west = connected.getValue(WEST_WALL) != WallSide.NONE;
        boolean straight = north && south && !east && !west || east && west && !north && !south;
        // Here a four-way crossing always keeps its post, and so does a straight run under any
        // non-air block; Minecraft decides both from the block above and drops the post at a bare
        // crossing.
        return connected.setValue(UP, !straight || !level.getBlockState(pos.above()).isAir());
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return connect(context.getLevel(), context.getClickedPos(),
                defaultBlockState().setValue(WATERLOGGED, context.getLevel().getFluidState(context.getClickedPos()).getType() == Fluids.WATER));
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        return direction == Direction.DOWN ? state : connect(level, pos, state);
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        return state.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
    }
}
