// Stand-in for Minecraft's CrossCollisionBlock: a post with arms toward the connected sides (fences, bars, panes).
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class CrossCollisionBlock extends Block implements SimpleWaterloggedBlock {
    public static final BooleanProperty NORTH = BlockStateProperties.NORTH;
    public static final BooleanProperty EAST = BlockStateProperties.EAST;
    public static final BooleanProperty SOUTH = BlockStateProperties.SOUTH;
    public static final BooleanProperty WEST = BlockStateProperties.WEST;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;
    public static final Map<Direction, BooleanProperty> PROPERTY_BY_DIRECTION = Map.of(
            Direction.NORTH, NORTH, Direction.EAST, EAST, Direction.SOUTH, SOUTH, Direction.WEST, WEST);
    private final float postWidth;
    private final float armWidth;
    private final float height;
    private final float collisionHeight;

    /**
     * One height serves both post and arms here, while the game's class takes the post's and the
     * arms' heights apart.
     */
    protected CrossCollisionBlock(float postWidth, float armWidth, float height, float collisionHeight, Properties properties) {
        super(properties);
        this.postWidth = postWidth;
        this.armWidth = armWidth;
        this.height = height;
        this.collisionHeight = collisionHeight;
    }

    /** The post, and an arm toward each connected side, up to the given height in pixels. */
    protected VoxelShape shape(BlockState state, float top, float width) {
        float low = 8.0F - width, high = 8.0F + width;
        float armLow = 8.0F - this.armWidth, armHigh = 8.0F + this.armWidth;
        VoxelShape shape = Block.box(low, 0, low, high, top, high);
        if (state.getValue(NORTH)) shape = Shapes.or(shape, Block.box(armLow, 0, 0, armHigh, top, armHigh));
        if (state.getValue(SOUTH)) shape = Shapes.or(shape, Block.box(armLow, 0, armLow, armHigh, top, 16));
        if (state.getValue(WEST)) shape = Shapes.or(shape, Block.box(0, 0, armLow, armHigh, top, armHigh));
        if (state.getValue(EAST)) shape = Shapes.or(shape, Block.box(armLow, 0, armLow, 16, top, armHigh));
        return shape;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shape(state, this.height, this.postWidth);
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shape(state, this.collisionHeight, this.postWidth);
    }

    @Override
    protected boolean propagatesSkylightDown(BlockState state, BlockGetter level, BlockPos pos) {
        return !state.getValue(WATERLOGGED);
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        return state.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        BlockState rotated = state;
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            rotated = rotated.setValue(PROPERTY_BY_DIRECTION.get(rotation.rotate(direction)), state.getValue(PROPERTY_BY_DIRECTION.get(direction)));
        }
        return rotated;
    }
}
