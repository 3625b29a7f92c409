/*
 * Holds two slab halves in one block position and routes block callbacks to whichever half the
 * player aims at. The half pair and each half's own block entity data live in
 * MixedSlabBlockEntity, reached through MixedSlabs. The block state carries only the split axis
 * plus LIGHT, OPAQUE and WEATHERING, which the registered properties read for lighting and
 * occlusion. Breaking takes its speed and effects from the aimed half, then awards stats and that
 * half's drops. breakHalf puts the surviving half back as a normal block. Random ticks age the
 * halves that can age, and honeycomb waxes only the aimed half.
 */
package dev.zalvenex.offgrid.slab;

import com.mojang.serialization.MapCodec;

import dev.zalvenex.offgrid.platform.Services;
import dev.zalvenex.offgrid.world.BlockEntities;
import dev.zalvenex.offgrid.world.MovingBlockData;
import dev.zalvenex.offgrid.world.MovingBlockDataHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.lighting.LightEngine;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.EntityCollisionContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.ChangeOverTimeBlock;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.HoneycombItem;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.ItemInteractionResult;

import org.jetbrains.annotations.Nullable;

/**
 * The shared block for mixed slab combinations. Carries no appearance of its own: the combined half pair is stored in
 * its {@link MixedSlabBlockEntity}.
 */
public class MixedSlabBlock extends BaseEntityBlock {

    /**
     * Rebuilds the block from its properties alone, which is the codec the entity-block base class
     * asks for.
     */
    public static final MapCodec<MixedSlabBlock> CODEC = simpleCodec(MixedSlabBlock::new);

    /** The axis along which the two halves are split. */
    public static final EnumProperty<Direction.Axis> AXIS = BlockStateProperties.AXIS;

    /** The light level the block emits. */
    public static final IntegerProperty LIGHT = IntegerProperty.create("light", 0, LightEngine.MAX_LEVEL);

    /** Whether the block is opaque. */
    public static final BooleanProperty OPAQUE = BooleanProperty.create("opaque");

    /** Whether the block receives random ticks to weather its halves. */
    public static final BooleanProperty WEATHERING = BooleanProperty.create("weathering");

    private static final float WEATHER_CHANCE = 0.05688889F;

    public MixedSlabBlock(BlockBehaviour.Properties properties) {
        super(properties);

        // By default the split is vertical, the block gives no light, it is opaque, and it gets no
        // random ticks until WEATHERING is set.
        registerDefaultState(stateDefinition.any()
                .setValue(AXIS, Direction.Axis.Y)
                .setValue(LIGHT, 0)
                .setValue(OPAQUE, true)
                .setValue(WEATHERING, false)
        );
    }

    @Override
    public MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // All four properties must be registered here, or setting them on the default state in the
        // constructor fails.
        builder.add(AXIS, LIGHT, OPAQUE, WEATHERING);
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public SoundType getSoundType(BlockState state) {
        // When MixedSlabs reports a placed half, the sound comes from that half. Otherwise the
        // block uses its own sound.
        BlockState placed = MixedSlabs.placedHalf();

        return placed == null ? super.getSoundType(state) : placed.getSoundType();
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return Services.PLATFORM.createMixedSlabEntity(pos, state);
    }

    /**
     * Returns the half that the player targets, if known.
     */
    protected static @Nullable BlockState targetedHalf(BlockState state, BlockGetter level, BlockPos pos, Player player) {
        // Returns null when the block entity or that half is unavailable. Every caller then falls
        // back to the default behaviour.
        return MixedSlabs.half(level, pos, MixedSlabs.targetsSecond(player, pos, state.getValue(AXIS)));
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // outline only the half the player targets
        if (context instanceof EntityCollisionContext entityContext && entityContext.getEntity() instanceof Player player) {
            // Contexts without a player get the full cube below.
            return MixedSlabs.halfShape(state.getValue(AXIS), MixedSlabs.targetsSecond(player, pos, state.getValue(AXIS)));
        }
        return Shapes.block();
    }

    @Override
    public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Collision is always the full cube, whatever the halves are.
        return Shapes.block();
    }

    @Override
    public VoxelShape getBlockSupportShape(BlockState state, BlockGetter level, BlockPos pos) {
        return Shapes.block();
    }

    @Override
    public VoxelShape getOcclusionShape(BlockState state, BlockGetter level, BlockPos pos) {
        // A non-opaque combination culls nothing, so the faces of neighbouring blocks behind it
        // still render.
        return state.getValue(OPAQUE) ? Shapes.block() : Shapes.empty();
    }

    @Override
    public boolean useShapeForLightOcclusion(BlockState state) {
        return !state.getValue(OPAQUE);
    }

    @Override
    public boolean propagatesSkylightDown(BlockState state, BlockGetter level, BlockPos pos) {
        return false;
    }

    @Override
    public float getDestroyProgress(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        BlockState half = targetedHalf(state, level, pos, player);

        // Break speed is that of the aimed half, so two different halves in one block can break at
        // different rates.
        return half == null ? super.getDestroyProgress(state, player, level, pos) : half.getDestroyProgress(player, level, pos);
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        BlockState half = targetedHalf(state, level, pos, player);

        if (half == null) {
            // Without a known half, the block breaks as a normal block.
            return super.playerWillDestroy(level, pos, state, player);
        }

        // 2001: block break particles and sound
        level.levelEvent(player, 2001, pos, Block.getId(half));
        // The particles, sound and game event use the aimed half instead of the combined block.
        // The state is returned unchanged.
        level.gameEvent(GameEvent.BLOCK_DESTROY, pos, GameEvent.Context.of(player, half));

        return state;
    }

    @Override
    public void playerDestroy(
            Level level,
            Player player,
            BlockPos pos,
            BlockState state,
            @Nullable BlockEntity blockEntity,
            ItemStack tool
    ) {
        // An entity that is not complete is treated as absent, which leads to the default
        // handling.
        MixedSlabBlockEntity entity = blockEntity instanceof MixedSlabBlockEntity mixed && mixed.isComplete() ? mixed : null;
        boolean targeted = MixedSlabs.targetsSecond(player, pos, state.getValue(AXIS));
        BlockState half = entity == null ? null : entity.getHalf(targeted);

        if (half == null) {
            super.playerDestroy(level, player, pos, state, blockEntity, tool);
            return;
        }

        // break mechanics use the targeted half alone, so its own drops resolve rather than both
        player.awardStat(Stats.BLOCK_MINED.get(half.getBlock()));
        player.causeFoodExhaustion(0.005F); // BLOCK_EXHAUSTION

        // The aimed half's own entity is passed on so that its drops can use that half's data.
        BlockEntity halfEntity = entity.getHalfEntity(targeted);

        // Drops run inside MixedSlabs.viewingHalf, which receives the aimed half and its entity
        // for this position.
        MixedSlabs.viewingHalf(
                level, pos, half, halfEntity,
                () -> Block.dropResources(half, level, pos, halfEntity, player, tool)
        );
    }

    /**
     * Breaks the targeted half of a mixed block, leaving the other half in place with its block entity data restored.
     *
     * @return {@code true} if the block was replaced by the remaining half
     */
    public static boolean breakHalf(Level level, BlockPos pos, BlockState state, Player player) {
        MixedSlabBlockEntity entity = MixedSlabs.entity(level, pos);

        if (entity == null) {
            return false;
        }

        // The half that stays is the one the player is not aiming at.
        boolean remainingSecond = !MixedSlabs.targetsSecond(player, pos, state.getValue(AXIS));
        BlockState remaining = entity.getHalf(remainingSecond);

        if (remaining == null) {
            return false;
        }

        // Its data is saved before the state changes, because replacing the block removes this
        // block entity.
        CompoundTag kept = entity.saveHalfEntity(remainingSecond);

        // UPDATE_ALL notifies neighbours and clients. On the client UPDATE_IMMEDIATE is added as
        // well.
        if (!level.setBlock(pos, remaining, level.isClientSide() ? Block.UPDATE_ALL_IMMEDIATE : Block.UPDATE_ALL)) {
            return false;
        }

        // Data is restored only when the remaining half had saved data and the new block created
        // an entity to receive it.
        BlockEntity restored = kept == null ? null : level.getBlockEntity(pos);

        if (restored != null) {
            BlockEntities.load(restored, kept, level.registryAccess());
            restored.setChanged();

            // A block update with an unchanged state sends the restored data to clients.
            level.sendBlockUpdated(pos, remaining, remaining, Block.UPDATE_ALL);
        }

        return true;
    }

    @Override
    public boolean isRandomlyTicking(BlockState state) {
        // Random ticks happen only when WEATHERING is true.
        return state.getValue(WEATHERING);
    }

    @Override
    public void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        MixedSlabBlockEntity entity = MixedSlabs.entity(level, pos);

        if (entity == null) {
            return;
        }

        // Each half rolls separately, so one tick can age neither half, one of them, or both.
        BlockState first = weather(entity.getFirst(), level, pos, random);
        BlockState second = weather(entity.getSecond(), level, pos, random);

        // A reference comparison is enough here, because weather returns the same object when
        // nothing changed.
        if (first != entity.getFirst() || second != entity.getSecond()) {
            MixedSlabs.replaceHalves(level, pos, entity, first, second);
        }
    }

    private static BlockState weather(BlockState half, ServerLevel level, BlockPos pos, RandomSource random) {
        // Ages a half only if its block can age and the roll is below WEATHER_CHANCE. If no next
        // stage exists, the half stays as it was.
        return half.getBlock() instanceof ChangeOverTimeBlock<?> aging
                && random.nextFloat() < WEATHER_CHANCE
                ? aging.getNext(half).orElse(half)
                : half;
    }

    @Override
    public ItemInteractionResult useItemOn(
            ItemStack stack,
            BlockState state,
            Level level,
            BlockPos pos,
            Player player,
            InteractionHand hand,
            BlockHitResult hit
    ) {
        // A successful wax gives a success that depends on the side. Anything else passes on to
        // the default block interaction.
        return wax(stack, state, level, pos, player, hit) ? ItemInteractionResult.sidedSuccess(level.isClientSide()) : ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    private boolean wax(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!(stack.getItem() instanceof HoneycombItem)) {
            return false;
        }

        MixedSlabBlockEntity entity = MixedSlabs.entity(level, pos);

        if (entity == null) {
            return false;
        }

        // The aimed half is taken from the hit result here, not from the player's view.
        boolean second = MixedSlabs.targetsSecond(hit, pos, state.getValue(AXIS));
        Optional<BlockState> waxed = HoneycombItem.getWaxed(entity.getHalf(second));

        if (waxed.isEmpty()) {
            return false;
        }

        // The item-used-on-block criterion fires only for server players.
        if (player instanceof ServerPlayer serverPlayer) {
            CriteriaTriggers.ITEM_USED_ON_BLOCK.trigger(serverPlayer, pos, stack);
        }

        // Players with the creative ability keep their honeycomb.
        if (!player.getAbilities().instabuild) {
            stack.shrink(1);
        }

        // only the targeted half is waxed
        MixedSlabs.replaceHalf(level, pos, second, waxed.get());
        // The game event reads the block state after the half has been replaced.
        level.gameEvent(GameEvent.BLOCK_CHANGE, pos, GameEvent.Context.of(player, level.getBlockState(pos)));
        // 3003: wax-on particles and sound
        level.levelEvent(player, 3003, pos, 0);

        return true;
    }

    @Override
    public List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        BlockEntity blockEntity = params.getOptionalParameter(LootContextParams.BLOCK_ENTITY);

        // Drop the halves as if they were placed independently — never the combined property set
        if (blockEntity instanceof MixedSlabBlockEntity entity && entity.isComplete()) {
            // Each half produces its own loot, with its own entity data.
            return dropHalves(
                    state, params,
                    entity.getFirst(), entity.getSecond(),
                    entity.getHalfEntity(false),
                    entity.getHalfEntity(true),
                    blockEntity
            );
        }

        // a moving block entity may carry a snapshot of the halves
        MovingBlockData moving = blockEntity instanceof MovingBlockDataHolder holder ? holder.offgrid$getMovingBlockData() : null;

        // Halves from a moving snapshot drop without any entity data.
        if (moving != null && moving.hasHalves()) {
            return dropHalves(state, params, moving.first(), moving.second(), null, null, blockEntity);
        }

        // When there is neither a complete entity nor a snapshot, the combined block drops
        // nothing.
        return List.of();
    }

    private static List<ItemStack> dropHalves(
            BlockState state,
            LootParams.Builder params,
            BlockState first,
            BlockState second,
            @Nullable BlockEntity firstEntity,
            @Nullable BlockEntity secondEntity,
            @Nullable BlockEntity original
    ) {
        List<ItemStack> drops = new ArrayList<>(halfDrops(params, first, firstEntity));

        drops.addAll(halfDrops(params, second, secondEntity));

        // halfDrops leaves the builder holding the second half. These two lines put back the
        // combined state and the original entity for any later use of params.
        params.withParameter(LootContextParams.BLOCK_STATE, state);
        params.withOptionalParameter(LootContextParams.BLOCK_ENTITY, original);

        return drops;
    }

    private static List<ItemStack> halfDrops(LootParams.Builder params, BlockState half, @Nullable BlockEntity halfEntity) {
        // Each half's loot runs with its own state and entity set in the builder, so loot tables
        // that read them see that half rather than the mixed block.
        params.withParameter(LootContextParams.BLOCK_STATE, half);
        params.withOptionalParameter(LootContextParams.BLOCK_ENTITY, halfEntity);

        return half.getDrops(params);
    }
}
