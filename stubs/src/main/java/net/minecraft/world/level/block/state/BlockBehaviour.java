// Stand-in for Minecraft's BlockBehaviour: a block's overridable behaviour, its properties, and the state base that delegates to it.
package net.minecraft.world.level.block.state;

import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.ToIntFunction;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    protected final boolean hasCollision;
    protected final float explosionResistance;
    protected final boolean isRandomlyTicking;
    protected final SoundType soundType;
    protected final float friction;
    protected final float speedFactor;
    protected final float jumpFactor;
    protected final boolean dynamicShape;
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
        this.hasCollision = properties.hasCollision;
        this.explosionResistance = properties.explosionResistance;
        this.isRandomlyTicking = properties.isRandomlyTicking;
        this.soundType = properties.soundType;
        // Friction, speed factor and jump factor are fixed here at 0.6, 1 and 1. Minecraft takes
        // them from the block's properties, whose defaults are those same numbers, but this stub's
        // Properties has no setters for them.
        this.friction = 0.6F;
        this.speedFactor = 1.0F;
        this.jumpFactor = 1.0F;
        this.dynamicShape = properties.dynamicShape;
    }

    public Properties properties() {
        return this.properties;
    }

    protected abstract MapCodec<? extends Block> codec();

    protected static <B extends Block> MapCodec<B> simpleCodec(Function<Properties, B> factory) {
        return MapCodec.unit(() -> factory.apply(Properties.of()));
    }

    public abstract Block asBlock();

    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.block();
    }

    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return this.hasCollision ? state.getShape(level, pos) : Shapes.empty();
    }

    protected VoxelShape getOcclusionShape(BlockState state, BlockGetter level, BlockPos pos) {
        return state.getShape(level, pos);
    }

    protected VoxelShape getBlockSupportShape(BlockState state, BlockGetter level, BlockPos pos) {
        return getCollisionShape(state, level, pos, CollisionContext.empty());
    }

    protected VoxelShape getInteractionShape(BlockState state, BlockGetter level, BlockPos pos) {
        return Shapes.empty();
    }

    protected VoxelShape getVisualShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return getCollisionShape(state, level, pos, context);
    }

    protected boolean useShapeForLightOcclusion(BlockState state) {
        return false;
    }

    protected boolean propagatesSkylightDown(BlockState state, BlockGetter level, BlockPos pos) {
        return !Block.isShapeFullBlock(state.getShape(level, pos)) && state.getFluidState().isEmpty();
    }

    protected boolean canBeReplaced(BlockState state, BlockPlaceContext context) {
        return this.properties.replaceable && (context.getItemInHand().isEmpty() || !context.getItemInHand().is(asBlock().asItem()));
    }

    protected boolean canBeReplaced(BlockState state, Fluid fluid) {
        return this.properties.replaceable || !this.properties.isSolid;
    }

    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return true;
    }

    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        return state;
    }

    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
    }

    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
    }

    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (state.hasBlockEntity() && !state.is(newState.getBlock())) {
            level.removeBlockEntity(pos);
        }
    }

    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    protected void attack(BlockState state, Level level, BlockPos pos, Player player) {
    }

    protected void onProjectileHit(Level level, BlockState state, BlockHitResult hit, net.minecraft.world.entity.projectile.Projectile projectile) {
    }

    protected boolean triggerEvent(BlockState state, Level level, BlockPos pos, int id, int param) {
        return false;
    }

    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    }

    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        tick(state, level, pos, random);
    }

    protected boolean isRandomlyTicking(BlockState state) {
        return this.isRandomlyTicking;
    }

    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
    }

    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    protected SoundType getSoundType(BlockState state) {
        return this.soundType;
    }

    protected FluidState getFluidState(BlockState state) {
        return Fluids.EMPTY.defaultFluidState();
    }

    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state;
    }

    protected BlockState mirror(BlockState state, Mirror mirror) {
        return state;
    }

    protected boolean isSignalSource(BlockState state) {
        return false;
    }

    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return 0;
    }

    protected int getDirectSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return 0;
    }

    protected boolean hasAnalogOutputSignal(BlockState state) {
        return false;
    }

    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        return 0;
    }

    protected PushReaction getPistonPushReaction(BlockState state) {
        return this.properties.pushReaction;
    }

    /** Without loot tables the stand-in drops the block's own item, unless the block has no loot. */
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        if (this.properties.noLootTable || asBlock().asItem() == net.minecraft.world.item.Items.AIR) return List.of();
        return List.of(new ItemStack(asBlock()));
    }

    /** How much of the block one tick of mining breaks: the inverse of its hardness, slower without the right tool. */
    protected float getDestroyProgress(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        float hardness = state.getDestroySpeed(level, pos);
        if (hardness == -1.0F) return 0.0F;
        // In this stub a hardness of 0 gives a progress of exactly 1. Minecraft has no such case
        // and divides by the zero, which gives an infinite progress for any positive player speed.
        if (hardness == 0.0F) return 1.0F;
        return player.getDestroySpeed(state) / hardness / (player.hasCorrectToolForDrops(state) ? 30 : 100);
    }

    protected long getSeed(BlockState state, BlockPos pos) {
        return Mth.getSeed(pos);
    }

    public float getExplosionResistance() {
        return this.explosionResistance;
    }

    public float getFriction() {
        return this.friction;
    }

    /** The settings a block is made with. */
    public static class Properties {
        boolean hasCollision = true;
        SoundType soundType = SoundType.STONE;
        ToIntFunction<BlockState> lightEmission = state -> 0;
        float explosionResistance;
        float destroyTime;
        boolean isRandomlyTicking;
        boolean canOcclude = true;
        boolean isAir;
        boolean replaceable;
        boolean noLootTable;
        boolean dynamicShape;
        boolean isSolid = true;
        boolean offsetXZ;
        /**
         * This stub keeps one colour for the whole block. Minecraft keeps a function of the state
         * here, so its states can have different colours.
         */
        MapColor mapColor = MapColor.NONE;
        PushReaction pushReaction = PushReaction.NORMAL;
        StatePredicate isRedstoneConductor = (state, level, pos) -> Block.isShapeFullBlock(state.getCollisionShape(level, pos));
        StatePredicate isSuffocating = (state, level, pos) -> state.blocksMotion() && Block.isShapeFullBlock(state.getCollisionShape(level, pos));
        StatePredicate isViewBlocking = this.isSuffocating;

        public static Properties of() {
            return new Properties();
        }

        public static Properties ofFullCopy(BlockBehaviour block) {
            Properties copy = new Properties();
            Properties from = block.properties;
            copy.hasCollision = from.hasCollision;
            copy.soundType = from.soundType;
            copy.lightEmission = from.lightEmission;
            copy.explosionResistance = from.explosionResistance;
            copy.destroyTime = from.destroyTime;
            copy.isRandomlyTicking = from.isRandomlyTicking;
            copy.canOcclude = from.canOcclude;
            copy.isAir = from.isAir;
            copy.replaceable = from.replaceable;
            copy.noLootTable = from.noLootTable;
            copy.dynamicShape = from.dynamicShape;
            copy.isSolid = from.isSolid;
            copy.offsetXZ = from.offsetXZ;
            copy.mapColor = from.mapColor;
            copy.pushReaction = from.pushReaction;
            copy.isRedstoneConductor = from.isRedstoneConductor;
            copy.isSuffocating = from.isSuffocating;
            copy.isViewBlocking = from.isViewBlocking;
            return copy;
        }

        public Properties mapColor(MapColor color) { this.mapColor = color; return this; }
        public Properties sound(SoundType sound) { this.soundType = sound; return this; }
        public Properties lightLevel(ToIntFunction<BlockState> light) { this.lightEmission = light; return this; }
        public Properties noCollission() { this.hasCollision = false; this.canOcclude = false; return this; }
        public Properties noOcclusion() { this.canOcclude = false; return this; }
        public Properties strength(float destroyTime, float resistance) { this.destroyTime = destroyTime; this.explosionResistance = Math.max(0.0F, resistance); return this; }
        public Properties strength(float strength) { return strength(strength, strength); }
        public Properties instabreak() { return strength(0.0F); }
        public Properties randomTicks() { this.isRandomlyTicking = true; return this; }
        public Properties dynamicShape() { this.dynamicShape = true; return this; }
        public Properties noLootTable() { this.noLootTable = true; return this; }
        public Properties air() { this.isAir = true; return this; }
        public Properties replaceable() { this.replaceable = true; return this; }
        public Properties forceSolidOff() { this.isSolid = false; return this; }
        /**
         * This stub treats XYZ the same as XZ: getOffset never moves the block vertically. In
         * Minecraft, XYZ also adds a random downward shift.
         */
        public Properties offsetType(OffsetType type) { this.offsetXZ = type != OffsetType.NONE; return this; }
        public Properties pushReaction(PushReaction reaction) { this.pushReaction = reaction; return this; }
        public Properties isRedstoneConductor(StatePredicate predicate) { this.isRedstoneConductor = predicate; return this; }
        public Properties isSuffocating(StatePredicate predicate) { this.isSuffocating = predicate; return this; }
        public Properties isViewBlocking(StatePredicate predicate) { this.isViewBlocking = predicate; return this; }
    }

    public enum OffsetType {
        NONE, XZ, XYZ
    }

    @FunctionalInterface
    public interface StatePredicate {
        boolean test(BlockState state, BlockGetter level, BlockPos pos);
    }

    /** A block state: answers every question by asking its block. */
    public abstract static class BlockStateBase extends StateHolder<Block, BlockState> {
        private final int lightEmission;
        private final boolean isAir;

        protected BlockStateBase(Block owner, Map<net.minecraft.world.level.block.state.properties.Property<?>, Comparable<?>> values) {
            super(owner, values);
            this.isAir = owner.properties().isAir;
            this.lightEmission = owner.properties().lightEmission.applyAsInt(this.asState());
        }

        protected abstract BlockState asState();

        public Block getBlock() { return this.owner; }

        public Holder<Block> getBlockHolder() { return this.owner.builtInRegistryHolder(); }

        public boolean is(Block block) { return this.owner == block; }

        public boolean is(TagKey<Block> tag) { return this.owner.builtInRegistryHolder().is(tag); }

        public boolean is(Holder<Block> holder) { return holder.value() == this.owner; }

        public Stream<TagKey<Block>> getTags() {
            return this.owner.builtInRegistryHolder() instanceof Holder.Reference<Block> reference ? reference.tags() : Stream.empty();
        }

        public boolean isAir() { return this.isAir; }

        public int getLightEmission() { return this.lightEmission; }

        /** NeoForge's: the light the block gives off at a position. */
        public int getLightEmission(BlockGetter level, BlockPos pos) { return getLightEmission(); }

        public boolean hasBlockEntity() { return this.owner instanceof net.minecraft.world.level.block.EntityBlock; }

        public boolean canOcclude() { return this.owner.properties().canOcclude; }

        public boolean blocksMotion() { return this.owner.properties().hasCollision && this.owner.properties().isSolid; }

        /**
         * In this stub a block is solid unless forceSolidOff was called. When neither forceSolidOn
         * nor forceSolidOff is set, Minecraft works this out from the block's collision shape
         * instead.
         */
        public boolean isSolid() { return this.owner.properties().isSolid; }

        public boolean canBeReplaced() { return this.owner.properties().replaceable; }

        public boolean canBeReplaced(BlockPlaceContext context) { return this.owner.canBeReplaced(asState(), context); }

        public boolean canBeReplaced(Fluid fluid) { return this.owner.canBeReplaced(asState(), fluid); }

        public boolean canSurvive(LevelReader level, BlockPos pos) { return this.owner.canSurvive(asState(), level, pos); }

        public MapColor getMapColor(BlockGetter level, BlockPos pos) { return this.owner.properties().mapColor; }

        public float getDestroySpeed(BlockGetter level, BlockPos pos) { return this.owner.properties().destroyTime; }

        public float getDestroyProgress(Player player, BlockGetter level, BlockPos pos) { return this.owner.getDestroyProgress(asState(), player, level, pos); }

        public VoxelShape getShape(BlockGetter level, BlockPos pos) { return getShape(level, pos, CollisionContext.empty()); }

        public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext context) { return this.owner.getShape(asState(), level, pos, context); }

        public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) { return getCollisionShape(level, pos, CollisionContext.empty()); }

        public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext context) { return this.owner.getCollisionShape(asState(), level, pos, context); }

        public VoxelShape getOcclusionShape(BlockGetter level, BlockPos pos) { return this.owner.getOcclusionShape(asState(), level, pos); }

        public VoxelShape getBlockSupportShape(BlockGetter level, BlockPos pos) { return this.owner.getBlockSupportShape(asState(), level, pos); }

        public VoxelShape getInteractionShape(BlockGetter level, BlockPos pos) { return this.owner.getInteractionShape(asState(), level, pos); }

        public VoxelShape getVisualShape(BlockGetter level, BlockPos pos, CollisionContext context) { return this.owner.getVisualShape(asState(), level, pos, context); }

        /**
         * This stub takes the answer only from the dynamicShape flag. Minecraft also answers true
         * for a static block whose collision shape reaches outside its own cube.
         */
        public boolean hasLargeCollisionShape() { return this.owner.properties().dynamicShape; }

        public boolean useShapeForLightOcclusion() { return this.owner.useShapeForLightOcclusion(asState()); }

        public boolean propagatesSkylightDown(BlockGetter level, BlockPos pos) { return this.owner.propagatesSkylightDown(asState(), level, pos); }

        /** How much light the block takes away as it passes: all of it for a full opaque block. */
        public int getLightBlock(BlockGetter level, BlockPos pos) {
            return isSolidRender(level, pos) ? 15 : propagatesSkylightDown(level, pos) ? 0 : 1;
        }

        public boolean isSolidRender(BlockGetter level, BlockPos pos) { return canOcclude() && Block.isShapeFullBlock(getOcclusionShape(level, pos)); }

        public boolean isRedstoneConductor(BlockGetter level, BlockPos pos) { return this.owner.properties().isRedstoneConductor.test(asState(), level, pos); }

        public boolean isSuffocating(BlockGetter level, BlockPos pos) { return this.owner.properties().isSuffocating.test(asState(), level, pos); }

        public boolean isViewBlocking(BlockGetter level, BlockPos pos) { return this.owner.properties().isViewBlocking.test(asState(), level, pos); }

        /** Whether the face is a full square another block can lean on. */
        public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) {
            VoxelShape support = getBlockSupportShape(level, pos);
            return !support.isEmpty() && Block.isFaceFull(support, face);
        }

        public boolean hasOffsetFunction() { return this.owner.properties().offsetXZ; }

        /** The small random shift of plants; a hash of the position, as in the game. */
        public Vec3 getOffset(BlockGetter level, BlockPos pos) {
            if (!hasOffsetFunction()) return Vec3.ZERO;
            long seed = Mth.getSeed(pos.getX(), 0, pos.getZ());
            return new Vec3(((seed & 15L) / 15.0F - 0.5) * 0.5, 0.0, ((seed >> 8 & 15L) / 15.0F - 0.5) * 0.5);
        }

        public long getSeed(BlockPos pos) { return this.owner.getSeed(asState(), pos); }

        public RenderShape getRenderShape() { return this.owner.getRenderShape(asState()); }

        public SoundType getSoundType() { return this.owner.getSoundType(asState()); }

        public FluidState getFluidState() { return this.owner.getFluidState(asState()); }

        public boolean isRandomlyTicking() { return this.owner.isRandomlyTicking(asState()); }

        public PushReaction getPistonPushReaction() { return this.owner.getPistonPushReaction(asState()); }

        public boolean isSignalSource() { return this.owner.isSignalSource(asState()); }

        public int getSignal(BlockGetter level, BlockPos pos, Direction direction) { return this.owner.getSignal(asState(), level, pos, direction); }

        public int getDirectSignal(BlockGetter level, BlockPos pos, Direction direction) { return this.owner.getDirectSignal(asState(), level, pos, direction); }

        public boolean hasAnalogOutputSignal() { return this.owner.hasAnalogOutputSignal(asState()); }

        public int getAnalogOutputSignal(Level level, BlockPos pos) { return this.owner.getAnalogOutputSignal(asState(), level, pos); }

        public BlockState rotate(Rotation rotation) { return this.owner.rotate(asState(), rotation); }

        public BlockState mirror(Mirror mirror) { return this.owner.mirror(asState(), mirror); }

        public BlockState updateShape(Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
            return this.owner.updateShape(asState(), direction, neighborState, level, pos, neighborPos);
        }

        public void handleNeighborChanged(Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
            this.owner.neighborChanged(asState(), level, pos, neighborBlock, neighborPos, movedByPiston);
        }

        /** Updates each neighbour's shape to this state. */
        public final void updateNeighbourShapes(LevelAccessor level, BlockPos pos, int flags) {
            updateNeighbourShapes(level, pos, flags, 512);
        }

        public final void updateNeighbourShapes(LevelAccessor level, BlockPos pos, int flags, int recursionLeft) {
            for (Direction direction : Block.UPDATE_SHAPE_ORDER) {
                BlockPos neighborPos = pos.relative(direction);
                level.neighborShapeChanged(direction.getOpposite(), asState(), neighborPos, pos, flags, recursionLeft);
            }
        }

        /**
         * This stub does nothing here. Minecraft passes the call to the block's own
         * updateIndirectNeighbourShapes, which redstone wire overrides.
         */
        public void updateIndirectNeighbourShapes(LevelAccessor level, BlockPos pos, int flags) {
        }

        public void onPlace(Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
            this.owner.onPlace(asState(), level, pos, oldState, movedByPiston);
        }

        public void onRemove(Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
            this.owner.onRemove(asState(), level, pos, newState, movedByPiston);
        }

        public void tick(ServerLevel level, BlockPos pos, RandomSource random) { this.owner.tick(asState(), level, pos, random); }

        public void randomTick(ServerLevel level, BlockPos pos, RandomSource random) { this.owner.randomTick(asState(), level, pos, random); }

        public void entityInside(Level level, BlockPos pos, Entity entity) { this.owner.entityInside(asState(), level, pos, entity); }

        public List<ItemStack> getDrops(LootParams.Builder params) { return this.owner.getDrops(asState(), params); }

        public ItemInteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) {
            return this.owner.useItemOn(stack, asState(), level, hit.getBlockPos(), player, hand, hit);
        }

        public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
            return this.owner.useWithoutItem(asState(), level, hit.getBlockPos(), player, hit);
        }

        public void attack(Level level, BlockPos pos, Player player) { this.owner.attack(asState(), level, pos, player); }

        public void onProjectileHit(Level level, BlockState state, BlockHitResult hit, net.minecraft.world.entity.projectile.Projectile projectile) {
            this.owner.onProjectileHit(level, state, hit, projectile);
        }

        public boolean triggerEvent(Level level, BlockPos pos, int id, int param) { return this.owner.triggerEvent(asState(), level, pos, id, param); }
    }
}
