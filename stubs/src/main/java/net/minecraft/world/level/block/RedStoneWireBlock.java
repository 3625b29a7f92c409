// Stand-in for Minecraft's RedStoneWireBlock: dust that joins the signal sources and wires beside it.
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
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.RedstoneSide;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class RedStoneWireBlock extends Block {
    /**
     * Unlike Minecraft's wire, this one has no POWER property, so it carries no signal strength.
     */
    public static final EnumProperty<RedstoneSide> NORTH = EnumProperty.create("north", RedstoneSide.class);
    public static final EnumProperty<RedstoneSide> EAST = EnumProperty.create("east", RedstoneSide.class);
    public static final EnumProperty<RedstoneSide> SOUTH = EnumProperty.create("south", RedstoneSide.class);
    public static final EnumProperty<RedstoneSide> WEST = EnumProperty.create("west", RedstoneSide.class);
    public static final Map<Direction, EnumProperty<RedstoneSide>> PROPERTY_BY_DIRECTION = Map.of(
            Direction.NORTH, NORTH, Direction.EAST, EAST, Direction.SOUTH, SOUTH, Direction.WEST, WEST);

    public RedStoneWireBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(NORTH, RedstoneSide.NONE).setValue(EAST, RedstoneSide.NONE)
                .setValue(SOUTH, RedstoneSide.NONE).setValue(WEST, RedstoneSide.NONE));
    }

    @Override
    protected MapCodec<? extends RedStoneWireBlock> codec() {
        return MapCodec.unit(() -> this);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(NORTH, EAST, SOUTH, WEST);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // This is one pixel high over the full width in every state, while Minecraft's wire shape
        // depends on its connections.
        return Block.box(0.0, 0.0, 0.0, 16.0, 1.0, 16.0);
    }

    /** A side joins a wire or a signal source beside it. */
    private RedstoneSide getConnectingSide(BlockGetter level, BlockPos pos, Direction face) {
        BlockState neighbor = level.getBlockState(pos.relative(face));
        // Only the neighbor at the same height counts, and any signal source joins from any side,
        // while Minecraft also joins wire one block up or down and joins repeaters and observers
        // only along their facing.
        return neighbor.is(this) || neighbor.isSignalSource() ? RedstoneSide.SIDE : RedstoneSide.NONE;
    }

    private BlockState connect(BlockGetter level, BlockPos pos, BlockState state) {
        BlockState connected = state;
        for (Direction face : Direction.Plane.HORIZONTAL) connected = connected.setValue(PROPERTY_BY_DIRECTION.get(face), getConnectingSide(level, pos, face));
        return connected;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return connect(context.getLevel(), context.getClickedPos(), defaultBlockState());
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        return direction.getAxis().isHorizontal() ? state.setValue(PROPERTY_BY_DIRECTION.get(direction), getConnectingSide(level, pos, direction)) : state;
    }
}
