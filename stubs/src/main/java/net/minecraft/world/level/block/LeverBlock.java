// Stand-in for Minecraft's LeverBlock: use flips its power on and off.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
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

public class LeverBlock extends FaceAttachedHorizontalDirectionalBlock {
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;

    public LeverBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH).setValue(POWERED, false).setValue(FACE, AttachFace.WALL));
    }

    @Override
    protected MapCodec<? extends LeverBlock> codec() {
        return MapCodec.unit(() -> this);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACE, FACING, POWERED);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return switch (state.getValue(FACE)) {
            case FLOOR -> Block.box(4, 0, 4, 12, 6, 12);
            case CEILING -> Block.box(4, 10, 4, 12, 16, 12);
            default -> switch (state.getValue(FACING)) {
                case EAST -> Block.box(0, 3, 4, 6, 13, 12);
                case WEST -> Block.box(10, 3, 4, 16, 13, 12);
                case SOUTH -> Block.box(5, 3, 0, 11, 13, 6);
                default -> Block.box(5, 3, 10, 11, 13, 16);
            };
        };
    }

    /** Flips the lever and returns the new state. */
    public BlockState pull(BlockState state, Level level, BlockPos pos, Player player) {
        BlockState pulled = state.cycle(POWERED);
        level.setBlock(pos, pulled, Block.UPDATE_ALL);
        // Only the lever's own neighbors are updated here, while Minecraft's lever also updates
        // the neighbors of the block it is attached to.
        level.updateNeighborsAt(pos, this);
        return pulled;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // This flips the lever on both client and server, while Minecraft's lever pulls and plays
        // the click only on the server and the client just shows particles.
        BlockState pulled = pull(state, level, pos, player);
        level.playSound(null, pos, SoundEvents.LEVER_CLICK, SoundSource.BLOCKS, 0.3F, pulled.getValue(POWERED) ? 0.6F : 0.5F);
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    protected boolean isSignalSource(BlockState state) {
        return true;
    }

    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return state.getValue(POWERED) ? 15 : 0;
    }

    @Override
    protected int getDirectSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return state.getValue(POWERED) && getConnectedDirection(state) == direction ? 15 : 0;
    }
}
