// Stand-in for Minecraft's ButtonBlock: pressed by use, it powers for a while, then pops back on a scheduled tick.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Only this position's neighbors are updated; the game's button also updates around the block it
 * hangs on, so its strong power there reaches that block's neighbors.
 */
public class ButtonBlock extends FaceAttachedHorizontalDirectionalBlock {
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;
    private final int ticksToStayPressed;

    public ButtonBlock(int ticksToStayPressed, Properties properties) {
        super(properties);
        this.ticksToStayPressed = ticksToStayPressed;
        registerDefaultState(defaultBlockState().setValue(FACING, net.minecraft.core.Direction.NORTH).setValue(POWERED, false).setValue(FACE, AttachFace.WALL));
    }

    @Override
    protected MapCodec<? extends ButtonBlock> codec() {
        return MapCodec.unit(() -> this);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, POWERED, FACE);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        double depth = state.getValue(POWERED) ? 1.0 : 2.0;
        return switch (state.getValue(FACE)) {
            case FLOOR -> state.getValue(FACING).getAxis() == net.minecraft.core.Direction.Axis.X ? Block.box(6, 0, 5, 10, depth, 11) : Block.box(5, 0, 6, 11, depth, 10);
            case CEILING -> state.getValue(FACING).getAxis() == net.minecraft.core.Direction.Axis.X ? Block.box(6, 16 - depth, 5, 10, 16, 11) : Block.box(5, 16 - depth, 6, 11, 16, 10);
            default -> switch (state.getValue(FACING)) {
                case EAST -> Block.box(0, 6, 5, depth, 10, 11);
                case WEST -> Block.box(16 - depth, 6, 5, 16, 10, 11);
                case SOUTH -> Block.box(5, 6, 0, 11, 10, depth);
                default -> Block.box(5, 6, 16 - depth, 11, 10, 16);
            };
        };
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (state.getValue(POWERED)) return InteractionResult.CONSUME;
        // No click sound or game event is made here, unlike the game's button, which makes both on
        // press and on release.
        level.setBlock(pos, state.setValue(POWERED, true), Block.UPDATE_ALL);
        level.updateNeighborsAt(pos, this);
        level.scheduleTick(pos, this, this.ticksToStayPressed);
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Arrows are not checked, while the game's arrow-sensitive buttons stay pressed as long as
        // an arrow touches them.
        if (state.getValue(POWERED)) {
            level.setBlock(pos, state.setValue(POWERED, false), Block.UPDATE_ALL);
            level.updateNeighborsAt(pos, this);
        }
    }

    @Override
    protected boolean isSignalSource(BlockState state) {
        return true;
    }

    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, net.minecraft.core.Direction direction) {
        return state.getValue(POWERED) ? 15 : 0;
    }

    @Override
    protected int getDirectSignal(BlockState state, BlockGetter level, BlockPos pos, net.minecraft.core.Direction direction) {
        return state.getValue(POWERED) && getConnectedDirection(state) == direction ? 15 : 0;
    }
}
