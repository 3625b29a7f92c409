// Stand-in for Minecraft's PistonBaseBlock: a piston that extends when powered, pushing up to 12 blocks, and retracts,
// pulling one block when sticky. Moved blocks travel as moving-piston block entities.
package net.minecraft.world.level.block.piston;

import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.PistonType;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class PistonBaseBlock extends DirectionalBlock {
    public static final BooleanProperty EXTENDED = BlockStateProperties.EXTENDED;
    public static final int TRIGGER_EXTEND = 0;
    public static final int TRIGGER_CONTRACT = 1;
    private final boolean isSticky;

    public PistonBaseBlock(boolean isSticky, Properties properties) {
        super(properties);
        this.isSticky = isSticky;
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH).setValue(EXTENDED, false));
    }

    @Override
    protected MapCodec<? extends PistonBaseBlock> codec() {
        // Encodes no fields and decodes to this very block; Minecraft's codec stores the sticky
        // flag and the block properties.
        return MapCodec.unit(() -> this);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, EXTENDED);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        if (!state.getValue(EXTENDED)) return Shapes.block();
        return switch (state.getValue(FACING)) {
            case DOWN -> Block.box(0, 4, 0, 16, 16, 16);
            case UP -> Block.box(0, 0, 0, 16, 12, 16);
            case NORTH -> Block.box(0, 0, 4, 16, 16, 16);
            case SOUTH -> Block.box(0, 0, 0, 16, 16, 12);
            case WEST -> Block.box(4, 0, 0, 16, 16, 16);
            case EAST -> Block.box(0, 0, 0, 12, 16, 16);
        };
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(FACING, context.getNearestLookingDirection().getOpposite()).setValue(EXTENDED, false);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        if (!level.isClientSide()) checkIfExtend(level, pos, state);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
        if (!level.isClientSide()) checkIfExtend(level, pos, state);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        if (!oldState.is(state.getBlock()) && !level.isClientSide() && level.getBlockEntity(pos) == null) checkIfExtend(level, pos, state);
    }

    /** Queues an extension when newly powered, or a retraction when power is gone. */
    private void checkIfExtend(Level level, BlockPos pos, BlockState state) {
        Direction facing = state.getValue(FACING);
        boolean powered = hasNeighborSignal(level, pos, facing);
        if (powered && !state.getValue(EXTENDED)) {
            if (new PistonStructureResolver(level, pos, facing, true).resolve()) level.blockEvent(pos, this, TRIGGER_EXTEND, facing.ordinal());
        } else if (!powered && state.getValue(EXTENDED)) {
            // Always queues a plain retraction; Minecraft queues event 2 instead while the block
            // two ahead is still being pushed out by this piston early in its move, so that block
            // is left behind.
            level.blockEvent(pos, this, TRIGGER_CONTRACT, facing.ordinal());
        }
    }

    private boolean hasNeighborSignal(Level level, BlockPos pos, Direction facing) {
        // Checks only the five sides other than the front; Minecraft also counts power reaching
        // the space above the piston.
        for (Direction direction : Direction.values()) {
            if (direction != facing && level.hasSignal(pos.relative(direction), direction)) return true;
        }
        return false;
    }

    @Override
    protected boolean triggerEvent(BlockState state, Level level, BlockPos pos, int id, int param) {
        Direction facing = state.getValue(FACING);
        // Acts without checking power again; Minecraft drops an extension whose power is gone, and
        // a retraction whose power came back.
        if (id == TRIGGER_EXTEND) {
            if (!moveBlocks(level, pos, facing, true)) return false;
            level.setBlock(pos, state.setValue(EXTENDED, true), Block.UPDATE_CLIENTS | Block.UPDATE_MOVE_BY_PISTON | Block.UPDATE_NEIGHBORS);
            return true;
        }
        BlockEntity head = level.getBlockEntity(pos.relative(facing));
        if (head instanceof PistonMovingBlockEntity moving) moving.finalTick();
        BlockState retracting = Blocks.MOVING_PISTON.defaultBlockState().setValue(MovingPistonBlock.FACING, facing)
                .setValue(MovingPistonBlock.TYPE, this.isSticky ? PistonType.STICKY : PistonType.DEFAULT);
        level.setBlock(pos, retracting, Block.UPDATE_INVISIBLE | Block.UPDATE_MOVE_BY_PISTON);
        level.setBlockEntity(MovingPistonBlock.newMovingBlockEntity(pos, retracting, defaultBlockState().setValue(FACING, facing), facing, false, true));
        // Pulls whatever isPushable allows; Minecraft also refuses blocks whose push reaction is
        // not normal, except pistons, and it plays the piston sounds, which this stub never does.
        if (this.isSticky) {
            BlockPos pulled = pos.relative(facing, 2);
            BlockState pulledState = level.getBlockState(pulled);
            if (!pulledState.isAir() && isPushable(pulledState, level, pulled, facing.getOpposite(), false, facing)) {
                moveBlocks(level, pos, facing, false);
            } else {
                level.removeBlock(pos.relative(facing), false);
            }
        } else {
            level.removeBlock(pos.relative(facing), false);
        }
        return true;
    }

    /** Whether a piston can move the block: not unbreakable, not a block entity, and as its push reaction allows. */
    public static boolean isPushable(BlockState state, Level level, BlockPos pos, Direction direction, boolean allowDestroy, Direction pistonFacing) {
        // Minecraft also refuses blocks outside the world border, and besides obsidian it refuses
        // crying obsidian, respawn anchors and reinforced deepslate; this stub checks neither.
        if (pos.getY() < level.getMinBuildHeight() || pos.getY() > level.getMaxBuildHeight() - 1) return false;
        if (state.isAir()) return true;
        if (state.is(Blocks.OBSIDIAN)) return false;
        if (direction == Direction.DOWN && pos.getY() == level.getMinBuildHeight()) return false;
        if (direction == Direction.UP && pos.getY() == level.getMaxBuildHeight() - 1) return false;
        if (state.getBlock() instanceof PistonBaseBlock) {
            if (state.getValue(EXTENDED)) return false;
        } else {
            if (state.getDestroySpeed(level, pos) == -1.0F) return false;
            switch (state.getPistonPushReaction()) {
                case BLOCK:
                    return false;
                case DESTROY:
                    return allowDestroy;
                case PUSH_ONLY:
                    return direction == pistonFacing;
                default:
                    break;
            }
        }
        return !state.hasBlockEntity();
    }

    /** Moves the resolved blocks one step, as moving pistons, breaking those in the way; adds the head when extending. */
    private boolean moveBlocks(Level level, BlockPos pos, Direction facing, boolean extending) {
        BlockPos headPos = pos.relative(facing);
        if (!extending && level.getBlockState(headPos).is(Blocks.PISTON_HEAD)) {
            level.setBlock(headPos, Blocks.AIR.defaultBlockState(), Block.UPDATE_INVISIBLE | Block.UPDATE_KNOWN_SHAPE);
        }
        PistonStructureResolver resolver = new PistonStructureResolver(level, pos, facing, extending);
        if (!resolver.resolve()) return false;
        Map<BlockPos, BlockState> left = new LinkedHashMap<>();
        List<BlockPos> toPush = resolver.getToPush();
        List<BlockState> moved = new ArrayList<>();
        for (BlockPos from : toPush) {
            BlockState state = level.getBlockState(from);
            moved.add(state);
            left.put(from, state);
        }
        List<BlockPos> toDestroy = resolver.getToDestroy();
        Direction move = extending ? facing : facing.getOpposite();
        // Breaks with drops but with no break effect or game event; Minecraft also sends block
        // updates around each broken space.
        for (int i = toDestroy.size() - 1; i >= 0; i--) {
            BlockPos broken = toDestroy.get(i);
            BlockState state = level.getBlockState(broken);
            Block.dropResources(state, level, broken, state.hasBlockEntity() ? level.getBlockEntity(broken) : null);
            level.setBlock(broken, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        }
        for (int i = toPush.size() - 1; i >= 0; i--) {
            BlockPos to = toPush.get(i).relative(move);
            left.remove(to);
            BlockState moving = Blocks.MOVING_PISTON.defaultBlockState().setValue(MovingPistonBlock.FACING, facing);
            level.setBlock(to, moving, Block.UPDATE_INVISIBLE | Block.UPDATE_MOVE_BY_PISTON);
            level.setBlockEntity(MovingPistonBlock.newMovingBlockEntity(to, moving, moved.get(i), facing, extending, false));
        }
        if (extending) {
            BlockState head = Blocks.PISTON_HEAD.defaultBlockState().setValue(PistonHeadBlock.FACING, facing)
                    .setValue(PistonHeadBlock.TYPE, this.isSticky ? PistonType.STICKY : PistonType.DEFAULT);
            BlockState moving = Blocks.MOVING_PISTON.defaultBlockState().setValue(MovingPistonBlock.FACING, facing)
                    .setValue(MovingPistonBlock.TYPE, this.isSticky ? PistonType.STICKY : PistonType.DEFAULT);
            left.remove(headPos);
            level.setBlock(headPos, moving, Block.UPDATE_INVISIBLE | Block.UPDATE_MOVE_BY_PISTON);
            level.setBlockEntity(MovingPistonBlock.newMovingBlockEntity(headPos, moving, head, facing, true, true));
        }
        for (BlockPos emptied : left.keySet()) {
            level.setBlock(emptied, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE | Block.UPDATE_MOVE_BY_PISTON);
        }
        // Minecraft sends only shape updates around emptied spaces, not these block updates.
        for (BlockPos emptied : left.keySet()) level.updateNeighborsAt(emptied, Blocks.AIR);
        for (int i = toPush.size() - 1; i >= 0; i--) level.updateNeighborsAt(toPush.get(i), moved.get(i).getBlock());
        if (extending) level.updateNeighborsAt(headPos, Blocks.PISTON_HEAD);
        return true;
    }
}
