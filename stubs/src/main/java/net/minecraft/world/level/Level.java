// Stand-in for Minecraft's Level: a world of chunks with block updates, block entities and their tickers.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.SectionPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.TickingBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.redstone.CollectingNeighborUpdater;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public abstract class Level implements LevelAccessor, AutoCloseable {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public final RandomSource random = RandomSource.create();
    public final Thread thread = Thread.currentThread();
    protected final CollectingNeighborUpdater neighborUpdater;
    protected final List<TickingBlockEntity> blockEntityTickers = new ArrayList<>();
    /** The level's entities by id. */
    protected final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    private final GameRules gameRules = new GameRules();
    private final Holder<Biome> biome = Holder.direct(new Biome(0.8F));
    protected long gameTime;
    private long subTickCount;

    protected Level(ResourceKey<Level> dimension, RegistryAccess registryAccess, boolean isClientSide) {
        this.dimension = dimension;
        this.registryAccess = registryAccess;
        this.isClientSide = isClientSide;
        this.neighborUpdater = new CollectingNeighborUpdater(this, 1000000);
    }

    @Override
    public boolean isClientSide() {
        return this.isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return this.dimension;
    }

    @Override
    public RegistryAccess registryAccess() {
        return this.registryAccess;
    }

    /**
     * Always the empty set in this stub; Minecraft gives the feature flags the server has enabled.
     */
    @Override
    public FeatureFlagSet enabledFeatures() {
        return FeatureFlagSet.of();
    }

    public GameRules getGameRules() {
        return this.gameRules;
    }

    @Override
    public long getGameTime() {
        return this.gameTime;
    }

    @Override
    public long nextSubTickCount() {
        return this.subTickCount++;
    }

    @Override
    public RandomSource getRandom() {
        return this.random;
    }

    /**
     * Every position gets this one biome in this stub, where Minecraft looks the biome up by
     * position.
     */
    @Override
    public Holder<Biome> getBiome(BlockPos pos) {
        return this.biome;
    }

    /**
     * Fixed at -64 here and a height of 384 below, where Minecraft takes both from the level's
     * dimension type.
     */
    @Override
    public int getMinBuildHeight() {
        return -64;
    }

    @Override
    public int getHeight() {
        return 384;
    }

    public LevelChunk getChunkAt(BlockPos pos) {
        return getChunk(SectionPos.blockToSectionCoord(pos.getX()), SectionPos.blockToSectionCoord(pos.getZ()));
    }

    @Override
    public LevelChunk getChunk(int x, int z) {
        return (LevelChunk) getChunk(x, z, true);
    }

    @Override
    @Nullable
    public ChunkAccess getChunk(int x, int z, boolean load) {
        ChunkAccess chunk = getChunkSource().getChunk(x, z, load);
        if (chunk == null && load) throw new IllegalStateException("Should always be able to create a chunk!");
        return chunk;
    }

    @Override
    @Nullable
    public BlockGetter getChunkForCollisions(int chunkX, int chunkZ) {
        return getChunk(chunkX, chunkZ, false);
    }

    @Override
    public boolean hasChunk(int x, int z) {
        return getChunkSource().hasChunk(x, z);
    }

    public boolean isLoaded(BlockPos pos) {
        return !isOutsideBuildHeight(pos) && hasChunkAt(pos);
    }

    /**
     * Any chunk the source holds counts as ticking in this stub; Minecraft's server level also
     * requires the chunk to be in ticking range.
     */
    public boolean shouldTickBlocksAt(long chunkKey) {
        return getChunkSource().hasChunk(net.minecraft.world.level.ChunkPos.getX(chunkKey), net.minecraft.world.level.ChunkPos.getZ(chunkKey));
    }

    public boolean shouldTickBlocksAt(BlockPos pos) {
        return shouldTickBlocksAt(net.minecraft.world.level.ChunkPos.asLong(pos));
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) return Blocks.VOID_AIR.defaultBlockState();
        // An unloaded chunk reads as air here without being loaded; Minecraft's Level fetches the
        // chunk, loading it if needed.
        LevelChunk chunk = getChunkSource().getChunkNow(SectionPos.blockToSectionCoord(pos.getX()), SectionPos.blockToSectionCoord(pos.getZ()));
        return chunk == null ? Blocks.AIR.defaultBlockState() : chunk.getBlockState(pos);
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) return Fluids.EMPTY.defaultFluidState();
        return getChunkAt(pos).getFluidState(pos);
    }

    @Override
    public net.minecraft.world.level.lighting.LevelLightEngine getLightEngine() {
        return getChunkSource().getLightEngine();
    }

    @Override
    public int getBrightness(LightLayer layer, BlockPos pos) {
        return getChunkSource().getLightEngine().getLayerListener(layer).getLightValue(pos);
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, Block.UPDATE_ALL);
    }

    /** Puts the state in its chunk, then tells clients, neighbours and neighbour shapes as the flags say. */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (isOutsideBuildHeight(pos)) return false;
        if (!this.isClientSide && isDebug()) return false;
        LevelChunk chunk = getChunkAt(pos);
        BlockState previous = chunk.setBlockState(pos, state, (flags & Block.UPDATE_MOVE_BY_PISTON) != 0);
        if (previous == null) return false;
        // Light is rechecked after every successful change in this stub; Minecraft rechecks only
        // when the old and new states differ in their light properties.
        getChunkSource().getLightEngine().checkBlock(pos);
        BlockState current = getBlockState(pos);
        if (current == state) {
            if ((flags & Block.UPDATE_CLIENTS) != 0 && (!this.isClientSide || (flags & Block.UPDATE_INVISIBLE) == 0)) {
                sendBlockUpdated(pos, previous, state, flags);
            }
            if ((flags & Block.UPDATE_NEIGHBORS) != 0) {
                blockUpdated(pos, previous.getBlock());
                if (!this.isClientSide && state.hasAnalogOutputSignal()) updateNeighbourForOutputSignal(pos, state.getBlock());
            }
            if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && recursionLeft > 0) {
                int shapeFlags = flags & ~(Block.UPDATE_NEIGHBORS | Block.UPDATE_SUPPRESS_DROPS);
                previous.updateIndirectNeighbourShapes(this, pos, shapeFlags);
                state.updateNeighbourShapes(this, pos, shapeFlags, recursionLeft - 1);
                state.updateIndirectNeighbourShapes(this, pos, shapeFlags);
            }
        }
        return true;
    }

    /**
     * Never true in this stub, unlike Minecraft, where it follows the world's debug setting.
     */
    protected boolean isDebug() {
        return false;
    }

    @Override
    public boolean removeBlock(BlockPos pos, boolean movedByPiston) {
        FluidState fluid = getFluidState(pos);
        return setBlock(pos, fluid.createLegacyBlock(), Block.UPDATE_ALL | (movedByPiston ? Block.UPDATE_MOVE_BY_PISTON : 0));
    }

    @Override
    public boolean destroyBlock(BlockPos pos, boolean drop, @Nullable Entity breaker, int recursionLeft) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        FluidState fluid = getFluidState(pos);
        // Sent for every broken block here; Minecraft skips this break event when the block is
        // fire.
        levelEvent(2001, pos, Block.getId(state));
        if (drop) {
            BlockEntity blockEntity = state.hasBlockEntity() ? getBlockEntity(pos) : null;
            Block.dropResources(state, this, pos, blockEntity, breaker, net.minecraft.world.item.ItemStack.EMPTY);
        }
        boolean changed = setBlock(pos, fluid.createLegacyBlock(), Block.UPDATE_ALL, recursionLeft);
        if (changed) gameEvent(net.minecraft.world.level.gameevent.GameEvent.BLOCK_DESTROY, Vec3.atCenterOf(pos), net.minecraft.world.level.gameevent.GameEvent.Context.of(breaker, state));
        return changed;
    }

    /** An explosion at the point that breaks the blocks it can. */
    public Explosion explode(double x, double y, double z, float radius, Explosion.BlockInteraction interaction) {
        Explosion explosion = new Explosion(this, x, y, z, radius, interaction);
        explosion.explode();
        explosion.finalizeExplosion(true);
        return explosion;
    }

    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    @Override
    public void blockUpdated(BlockPos pos, Block block) {
        updateNeighborsAt(pos, block);
    }

    public void updateNeighborsAt(BlockPos pos, Block block) {
        this.neighborUpdater.updateNeighborsAtExceptFromFacing(pos, block, null);
    }

    public void updateNeighborsAtExceptFromFacing(BlockPos pos, Block block, Direction skip) {
        this.neighborUpdater.updateNeighborsAtExceptFromFacing(pos, block, skip);
    }

    public void neighborChanged(BlockPos pos, Block neighborBlock, BlockPos neighborPos) {
        this.neighborUpdater.neighborChanged(pos, neighborBlock, neighborPos);
    }

    /** The power a block gives to the side it is seen from; a conductor passes on the strongest direct power around it. */
    public int getSignal(BlockPos pos, Direction direction) {
        BlockState state = getBlockState(pos);
        int signal = state.getSignal(this, pos, direction);
        if (!state.isRedstoneConductor(this, pos)) return signal;
        for (Direction side : Direction.values()) {
            BlockPos source = pos.relative(side);
            signal = Math.max(signal, getBlockState(source).getDirectSignal(this, source, side));
        }
        return signal;
    }

    public boolean hasSignal(BlockPos pos, Direction direction) {
        return getSignal(pos, direction) > 0;
    }

    public boolean hasNeighborSignal(BlockPos pos) {
        for (Direction direction : Direction.values()) {
            if (hasSignal(pos.relative(direction), direction)) return true;
        }
        return false;
    }

    /** Tells comparators beside the position that its analog output may have changed. */
    public void updateNeighbourForOutputSignal(BlockPos pos, Block block) {
        // Only comparators directly beside the position are told here; Minecraft also tells a
        // comparator one step further on, behind a block that conducts redstone.
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos neighbor = pos.relative(direction);
            if (hasChunkAt(neighbor)) {
                BlockState state = getBlockState(neighbor);
                if (state.is(Blocks.COMPARATOR)) {
                    neighborChanged(neighbor, block, pos);
                }
            }
        }
    }

    @Override
    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) return null;
        // An unloaded chunk gives null without being loaded, and no thread is checked; Minecraft
        // loads the chunk and, on the server, gives null to calls from other threads.
        LevelChunk chunk = getChunkSource().getChunkNow(SectionPos.blockToSectionCoord(pos.getX()), SectionPos.blockToSectionCoord(pos.getZ()));
        return chunk == null ? null : chunk.getBlockEntity(pos);
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos();
        if (!isOutsideBuildHeight(pos)) getChunkAt(pos).addAndRegisterBlockEntity(blockEntity);
    }

    public void removeBlockEntity(BlockPos pos) {
        if (!isOutsideBuildHeight(pos)) getChunkAt(pos).removeBlockEntity(pos);
    }

    public void addBlockEntityTicker(TickingBlockEntity ticker) {
        this.blockEntityTickers.add(ticker);
    }

    /** Runs every live block entity ticker once and drops the removed ones. */
    protected void tickBlockEntities() {
        this.blockEntityTickers.removeIf(TickingBlockEntity::isRemoved);
        for (TickingBlockEntity ticker : List.copyOf(this.blockEntityTickers)) {
            if (!ticker.isRemoved() && shouldTickBlocksAt(ticker.getPos())) ticker.tick();
        }
    }

    public void blockEvent(BlockPos pos, Block block, int id, int param) {
        getBlockState(pos).triggerEvent(this, pos, id, param);
    }

    public boolean mayInteract(Player player, BlockPos pos) {
        return true;
    }

    @Nullable
    public Entity getEntity(int id) {
        return this.entities.get(id);
    }

    @Override
    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (entity != except && entity.getBoundingBox().intersects(box) && filter.test(entity)) found.add(entity);
        }
        return found;
    }

    public Iterable<Entity> getAllEntities() {
        return List.copyOf(this.entities.values());
    }

    public void playSound(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSeededSound(except, x, y, z, Holder.direct(sound), source, volume, pitch, this.random.nextLong());
    }

    public void playSound(@Nullable Entity except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSeededSound(except instanceof Player player ? player : null, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                Holder.direct(sound), source, volume, pitch, this.random.nextLong());
    }

    @Override
    public void playSound(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    public abstract void playSeededSound(@Nullable Player except, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch, long seed);

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
    }

    public void playLocalSound(BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
        playLocalSound(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch, distanceDelay);
    }

    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    public void addAlwaysVisibleParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    public void addAlwaysVisibleParticle(ParticleOptions particle, boolean ignoreRange, double x, double y, double z, double dx, double dy, double dz) {
    }

    /**
     * Does nothing in this stub; Minecraft's Level closes its chunk source here.
     */
    @Override
    public void close() {
    }
}
