// Stand-in for Minecraft's ServerLevel: a level the server ticks: scheduled and random ticks, snowfall, block events, block entities.
package net.minecraft.server.level;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockEventData;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.ticks.LevelTicks;

import org.jetbrains.annotations.Nullable;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;
    private final LevelTicks<Block> blockTicks = new LevelTicks<>();
    private final LevelTicks<Fluid> fluidTicks = new LevelTicks<>();
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Deque<BlockEventData> blockEvents = new ArrayDeque<>();
    private boolean raining;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, server.registryAccess(), false);
        this.server = server;
        this.chunkSource = new ServerChunkCache(this);
    }

    @Override
    public MinecraftServer getServer() {
        return this.server;
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    @Override
    public ServerChunkCache getChunkSource() {
        return this.chunkSource;
    }

    @Override
    public LevelTicks<Block> getBlockTicks() {
        return this.blockTicks;
    }

    @Override
    public LevelTicks<Fluid> getFluidTicks() {
        return this.fluidTicks;
    }

    @Override
    public List<ServerPlayer> players() {
        return this.players;
    }

    public void addNewPlayer(ServerPlayer player) {
        this.players.add(player);
        this.entities.put(player.getId(), player);
        for (Entity entity : getAllEntities()) {
            if (entity != player) {
                player.connection.send(entity.getAddEntityPacket());
                entity.startSeenByPlayer(player);
            }
        }
    }

    public void removePlayer(ServerPlayer player) {
        this.players.remove(player);
        this.entities.remove(player.getId());
    }

    @Override
    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved()) return false;
        this.entities.put(entity.getId(), entity);
        for (ServerPlayer player : this.players) {
            if (player != entity) {
                player.connection.send(entity.getAddEntityPacket());
                entity.startSeenByPlayer(player);
            }
        }
        return true;
    }

    /** Forgets a removed entity and tells the players, who were each sent it. */
    private void removeEntity(Entity entity) {
        this.entities.remove(entity.getId());
        for (ServerPlayer player : this.players) player.connection.send(new ClientboundRemoveEntitiesPacket(entity.getId()));
    }

    public boolean isRaining() {
        return this.raining;
    }

    public void setWeatherParameters(int clearTime, int rainTime, boolean raining, boolean thundering) {
        // Keeps only the rain flag and ignores the timers and thunder, which real Minecraft stores
        // as the weather state.
        this.raining = raining;
    }

    /** One game tick: scheduled ticks, chunk ticks, block events, block entities, entities. */
    public void tick(BooleanSupplier hasTimeLeft) {
        this.gameTime++;
        this.blockTicks.tick(this.gameTime, 65536, this::tickBlock);
        this.fluidTicks.tick(this.gameTime, 65536, this::tickFluid);
        int randomTickSpeed = getGameRules().getInt(GameRules.RULE_RANDOMTICKING);
        for (LevelChunk chunk : this.chunkSource.chunkMap.getChunks()) {
            tickChunk(chunk, randomTickSpeed);
        }
        runBlockEvents();
        // Block entities tick before entities here; real Minecraft ticks entities first and block
        // entities after them.
        tickBlockEntities();
        this.chunkSource.getLightEngine().runLightUpdates();
        for (Entity entity : getAllEntities()) {
            if (entity.isRemoved()) removeEntity(entity);
            else entity.tick();
        }
    }

    private void tickBlock(BlockPos pos, Block block) {
        BlockState state = getBlockState(pos);
        if (state.is(block)) state.tick(this, pos, this.random);
    }

    /**
     * Empty, so scheduled fluid ticks reach this and do nothing, where real Minecraft ticks the
     * fluid state at that position.
     */
    private void tickFluid(BlockPos pos, Fluid fluid) {
    }

    /** Snowfall on a random column now and then, and random ticks in each section. */
    public void tickChunk(LevelChunk chunk, int randomTickSpeed) {
        ChunkPos pos = chunk.getPos();
        if (this.random.nextInt(16) == 0) {
            BlockPos column = new BlockPos(pos.getMinBlockX() + this.random.nextInt(16), 0, pos.getMinBlockZ() + this.random.nextInt(16));
            tickPrecipitation(column);
        }
        if (randomTickSpeed <= 0) return;
        for (int section = getMinSection(); section < getMaxSection(); section++) {
            for (int i = 0; i < randomTickSpeed; i++) {
                BlockPos at = new BlockPos(pos.getMinBlockX() + this.random.nextInt(16), (section << 4) + this.random.nextInt(16),
                        pos.getMinBlockZ() + this.random.nextInt(16));
                BlockState state = chunk.getBlockState(at);
                // Only block states get random ticks and every section is tried; real Minecraft
                // skips sections with nothing that ticks randomly and also random-ticks fluid
                // states.
                if (state.isRandomlyTicking()) state.randomTick(this, at, this.random);
            }
        }
    }

    /** While it rains on a cold biome, snow settles on the top block of the column, up to the accumulation rule. */
    public void tickPrecipitation(BlockPos column) {
        BlockPos top = getHeightmapTop(column);
        Biome biome = getBiome(top).value();
        // Only snow is handled; real Minecraft also freezes water into ice here whether or not it
        // rains, and fills cauldrons during rain or snow.
        if (!this.raining) return;
        int accumulation = getGameRules().getInt(GameRules.RULE_SNOW_ACCUMULATION_HEIGHT);
        if (accumulation > 0 && biome.shouldSnow(this, top)) {
            BlockState state = getBlockState(top);
            if (state.is(Blocks.SNOW)) {
                int layers = state.getValue(SnowLayerBlock.LAYERS);
                if (layers < Math.min(accumulation, SnowLayerBlock.MAX_HEIGHT)) setBlockAndUpdate(top, state.setValue(SnowLayerBlock.LAYERS, layers + 1));
            } else {
                setBlockAndUpdate(top, Blocks.SNOW.defaultBlockState());
            }
        }
    }

    /** The first position above the highest block that blocks motion, or holds snow. */
    private BlockPos getHeightmapTop(BlockPos column) {
        for (int y = getMaxBuildHeight() - 1; y >= getMinBuildHeight(); y--) {
            BlockPos pos = new BlockPos(column.getX(), y, column.getZ());
            BlockState state = getBlockState(pos);
            if (state.is(Blocks.SNOW)) return pos;
            if (state.blocksMotion() || !state.getFluidState().isEmpty()) return pos.above();
        }
        return new BlockPos(column.getX(), getMinBuildHeight(), column.getZ());
    }

    public boolean isNaturalSpawningAllowed(ChunkPos pos) {
        return this.chunkSource.hasChunk(pos.x, pos.z);
    }

    public boolean isNaturalSpawningAllowed(BlockPos pos) {
        return isNaturalSpawningAllowed(new ChunkPos(pos));
    }

    @Override
    public void blockEvent(BlockPos pos, Block block, int id, int param) {
        this.blockEvents.add(new BlockEventData(pos.immutable(), block, id, param));
    }

    private void runBlockEvents() {
        while (!this.blockEvents.isEmpty()) {
            BlockEventData event = this.blockEvents.poll();
            BlockState state = getBlockState(event.pos());
            if (state.is(event.block())) state.triggerEvent(this, event.pos(), event.paramA(), event.paramB());
        }
    }

    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        this.chunkSource.blockChanged(pos);
    }

    /**
     * Empty, where real Minecraft broadcasts the level event to players near the position.
     */
    @Override
    public void levelEvent(@Nullable Player except, int type, BlockPos pos, int data) {
    }

    @Override
    public void gameEvent(Holder<GameEvent> event, Vec3 position, GameEvent.Context context) {
    }

    /**
     * Empty, where real Minecraft sends the sound to players in range.
     */
    @Override
    public void playSeededSound(@Nullable Player except, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch, long seed) {
    }

    /** Sends particles to every player of the level; returns how many players they went to. */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        int sent = 0;
        for (ServerPlayer player : this.players) {
            if (sendParticles(player, particle, false, x, y, z, count, dx, dy, dz, speed)) sent++;
        }
        return sent;
    }

    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T particle, boolean longDistance, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        // Sends no packet and only reports whether the player is in this level and within 512
        // blocks for long distance, else 32; real Minecraft sends the particle packet to such a
        // player.
        return player.level() == this && player.distanceToSqr(x, y, z) < (longDistance ? 512.0 * 512.0 : 32.0 * 32.0);
    }
}
