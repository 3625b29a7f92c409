// Stand-in for Minecraft's Block: a block type with its states, placement, breaking and drops.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.storage.loot.LootParams;
import net.neoforged.neoforge.common.extensions.IBlockExtension;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class Block extends BlockBehaviour implements ItemLike, IBlockExtension {
    public static final MapCodec<Block> CODEC = simpleCodec(Block::new);
    /** Every state of every block made so far, indexed by its network id. */
    private static final List<BlockState> BLOCK_STATE_REGISTRY = new ArrayList<>();
    private static final Map<BlockState, Integer> BLOCK_STATE_IDS = new IdentityHashMap<>();
    public static final Direction[] UPDATE_SHAPE_ORDER = {Direction.WEST, Direction.EAST, Direction.NORTH, Direction.SOUTH, Direction.DOWN, Direction.UP};
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_INVISIBLE = 4;
    public static final int UPDATE_IMMEDIATE = 8;
    public static final int UPDATE_KNOWN_SHAPE = 16;
    public static final int UPDATE_SUPPRESS_DROPS = 32;
    public static final int UPDATE_MOVE_BY_PISTON = 64;
    public static final int UPDATE_NONE = 4;
    public static final int UPDATE_ALL = 3;
    public static final int UPDATE_ALL_IMMEDIATE = 11;

    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultBlockState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        this.stateDefinition = builder.create(BlockState::new);
        // In this stub, every constructed block's states get ids in construction order, whether or
        // not the block is registered. Minecraft fills its state id table from the block registry
        // instead.
        synchronized (BLOCK_STATE_REGISTRY) {
            for (BlockState state : this.stateDefinition.getPossibleStates()) {
                BLOCK_STATE_IDS.put(state, BLOCK_STATE_REGISTRY.size());
                BLOCK_STATE_REGISTRY.add(state);
            }
        }
        registerDefaultState(this.stateDefinition.any());
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    public Block asBlock() {
        return this;
    }

    public static int getId(@Nullable BlockState state) {
        if (state == null) return 0;
        synchronized (BLOCK_STATE_REGISTRY) {
            return BLOCK_STATE_IDS.getOrDefault(state, 0);
        }
    }

    public static BlockState stateById(int id) {
        synchronized (BLOCK_STATE_REGISTRY) {
            return id >= 0 && id < BLOCK_STATE_REGISTRY.size() ? BLOCK_STATE_REGISTRY.get(id) : Blocks.AIR.defaultBlockState();
        }
    }

    public static Block byItem(@Nullable Item item) {
        return item instanceof net.minecraft.world.item.BlockItem blockItem ? blockItem.getBlock() : Blocks.AIR;
    }

    /** A shape from pixel coordinates, 16 to a block. */
    public static VoxelShape box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        return Shapes.box(minX / 16.0, minY / 16.0, minZ / 16.0, maxX / 16.0, maxY / 16.0, maxZ / 16.0);
    }

    public static boolean isShapeFullBlock(VoxelShape shape) {
        return !Shapes.joinIsNotEmpty(Shapes.block(), shape, BooleanOp.NOT_SAME);
    }

    /** Whether the shape covers the whole square of the face. */
    public static boolean isFaceFull(VoxelShape shape, Direction face) {
        return faceCovers(shape, face, 0.0, 1.0);
    }

    /** Whether the face holds the small centre square that torches and lanterns need. */
    public static boolean canSupportCenter(LevelReader level, BlockPos pos, Direction face) {
        BlockState state = level.getBlockState(pos);
        // Minecraft also rejects the downward face of blocks tagged as unstable at the bottom
        // centre; this stub has no such tag check.
        return faceCovers(state.getBlockSupportShape(level, pos), face, 0.4375, 0.5625);
    }

    /** Whether the shape fills the square [low, high] on both other axes, just inside the face. */
    private static boolean faceCovers(VoxelShape shape, Direction face, double low, double high) {
        double plane = face.getAxisDirection() == Direction.AxisDirection.POSITIVE ? 1.0 : 0.0;
        double inner = face.getAxisDirection() == Direction.AxisDirection.POSITIVE ? plane - 1.0E-4 : plane + 1.0E-4;
        Direction.Axis axis = face.getAxis();
        VoxelShape square = Shapes.create(new AABB(
                axis == Direction.Axis.X ? inner : low, axis == Direction.Axis.Y ? inner : low, axis == Direction.Axis.Z ? inner : low,
                axis == Direction.Axis.X ? plane : high, axis == Direction.Axis.Y ? plane : high, axis == Direction.Axis.Z ? plane : high));
        return !Shapes.joinIsNotEmpty(square, shape, BooleanOp.ONLY_FIRST);
    }

    public static boolean canSupportRigidBlock(BlockGetter level, BlockPos pos) {
        return level.getBlockState(pos).isFaceSturdy(level, pos, Direction.UP);
    }

    /** Lets each neighbour reshape this state, as after a block is placed. */
    public static BlockState updateFromNeighbourShapes(BlockState state, LevelAccessor level, BlockPos pos) {
        BlockState updated = state;
        for (Direction direction : UPDATE_SHAPE_ORDER) {
            BlockPos neighborPos = pos.relative(direction);
            updated = updated.updateShape(direction, level.getBlockState(neighborPos), level, pos, neighborPos);
        }
        return updated;
    }

    public static void updateOrDestroy(BlockState oldState, BlockState newState, LevelAccessor level, BlockPos pos, int flags, int recursionLeft) {
        if (newState != oldState) {
            if (newState.isAir()) {
                if (!level.isClientSide()) level.destroyBlock(pos, (flags & UPDATE_SUPPRESS_DROPS) == 0, null, recursionLeft);
            } else {
                level.setBlock(pos, newState, flags & ~UPDATE_SUPPRESS_DROPS, recursionLeft);
            }
        }
    }

    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, @Nullable BlockEntity blockEntity) {
        LootParams.Builder params = new LootParams.Builder(level)
                .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(pos))
                .withParameter(LootContextParams.TOOL, ItemStack.EMPTY)
                .withOptionalParameter(LootContextParams.BLOCK_ENTITY, blockEntity);
        return state.getDrops(params);
    }

    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, @Nullable BlockEntity blockEntity, @Nullable Entity entity, ItemStack tool) {
        LootParams.Builder params = new LootParams.Builder(level)
                .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(pos))
                .withParameter(LootContextParams.TOOL, tool)
                .withOptionalParameter(LootContextParams.THIS_ENTITY, entity)
                .withOptionalParameter(LootContextParams.BLOCK_ENTITY, blockEntity);
        return state.getDrops(params);
    }

    public static void dropResources(BlockState state, Level level, BlockPos pos) {
        // This stub only pops item drops. In each dropResources form, Minecraft then also calls
        // the state's after-break hook, which can spawn experience.
        if (level instanceof ServerLevel serverLevel) {
            getDrops(state, serverLevel, pos, null).forEach(stack -> popResource(level, pos, stack));
        }
    }

    public static void dropResources(BlockState state, LevelAccessor level, BlockPos pos, @Nullable BlockEntity blockEntity) {
        if (level instanceof ServerLevel serverLevel) {
            getDrops(state, serverLevel, pos, blockEntity).forEach(stack -> popResource(serverLevel, pos, stack));
        }
    }

    public static void dropResources(BlockState state, Level level, BlockPos pos, @Nullable BlockEntity blockEntity, @Nullable Entity entity, ItemStack tool) {
        if (level instanceof ServerLevel serverLevel) {
            getDrops(state, serverLevel, pos, blockEntity, entity, tool).forEach(stack -> popResource(level, pos, stack));
        }
    }

    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        popResource(level, () -> new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack), stack);
    }

    private static void popResource(Level level, Supplier<ItemEntity> factory, ItemStack stack) {
        // There is no game-rule check here. Minecraft drops nothing when block drops are turned
        // off, and it offsets the item randomly within the block rather than placing it at the
        // exact centre.
        if (!level.isClientSide() && !stack.isEmpty()) {
            level.addFreshEntity(factory.get());
        }
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    }

    public StateDefinition<Block, BlockState> getStateDefinition() {
        return this.stateDefinition;
    }

    protected final void registerDefaultState(BlockState state) {
        this.defaultBlockState = state;
    }

    public final BlockState defaultBlockState() {
        return this.defaultBlockState;
    }

    /** This block's default state with every property the other state shares copied over. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public BlockState withPropertiesOf(BlockState state) {
        BlockState result = this.defaultBlockState;
        for (var property : state.getProperties()) {
            if (result.hasProperty(property)) result = result.setValue((net.minecraft.world.level.block.state.properties.Property) property, (Comparable) state.getValue(property));
        }
        return result;
    }

    @Nullable
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState();
    }

    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
    }

    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Only the break particles are sent here. Minecraft also emits a block-destroy game event
        // and angers piglins when the block is one they guard.
        level.levelEvent(player, 2001, pos, getId(state));
        return state;
    }

    public void playerDestroy(Level level, Player player, BlockPos pos, BlockState state, @Nullable BlockEntity blockEntity, ItemStack tool) {
        // Minecraft first awards the mined-block stat and adds food exhaustion before dropping;
        // this stub only drops.
        dropResources(state, level, pos, blockEntity, player, tool);
    }

    public void destroy(LevelAccessor level, BlockPos pos, BlockState state) {
    }

    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
    }

    public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state) {
        return new ItemStack(this);
    }

    public static boolean shouldRenderFace(BlockState state, BlockGetter level, BlockPos pos, Direction face, BlockPos neighborPos) {
        BlockState neighbor = level.getBlockState(neighborPos);
        // Here a face is hidden only by a neighbour that is solid-rendered and occludes. Minecraft
        // also asks the state's own skip-rendering rule and compares partial face shapes.
        return !neighbor.isSolidRender(level, neighborPos) || !neighbor.canOcclude();
    }

    public Holder<Block> builtInRegistryHolder() {
        return BuiltInRegistries.BLOCK.wrapAsHolder(this);
    }

    @Override
    public Item asItem() {
        return Item.BY_BLOCK.getOrDefault(this, net.minecraft.world.item.Items.AIR);
    }

    public String getDescriptionId() {
        // Gives, for example, minecraft.stone here, without the block. prefix that Minecraft's
        // description ids carry (block.minecraft.stone).
        return String.valueOf(BuiltInRegistries.BLOCK.getKey(this)).replace(':', '.');
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}";
    }
}
