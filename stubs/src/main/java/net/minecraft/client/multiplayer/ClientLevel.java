// Stand-in for Minecraft's ClientLevel: the level as the client holds it: the chunks and entities the server sent,
// whose effects (level events, particles, sounds) go to the renderer, the particle engine and the sound manager.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.prediction.BlockStatePredictionHandler;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.ticks.LevelTicks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import org.jetbrains.annotations.Nullable;

public class ClientLevel extends Level {
    private static final int ANIMATE_TICK_RANGE = 32;
    private final Minecraft minecraft = Minecraft.getInstance();
    private final ClientChunkCache chunkSource;
    private final LevelRenderer levelRenderer;
    private final BlockStatePredictionHandler blockStatePredictionHandler = new BlockStatePredictionHandler();
    /** The client runs no block or fluid ticks; these stay empty. */
    private final LevelTicks<Block> blockTicks = new LevelTicks<>();
    private final LevelTicks<Fluid> fluidTicks = new LevelTicks<>();

    public ClientLevel(ResourceKey<Level> dimension, RegistryAccess registryAccess, LevelRenderer levelRenderer) {
        super(dimension, registryAccess, true);
        this.levelRenderer = levelRenderer;
        this.chunkSource = new ClientChunkCache(this);
    }

    public void tick(BooleanSupplier hasTimeLeft) {
        // Only the game time advances here; the real level also advances the day time and ticks
        // the world border.
        this.gameTime++;
    }

    /** Ticks the entities and block entities, then tells Fabric API's world tick listeners and NeoForge's. */
    public void tickEntities() {
        for (Entity entity : List.copyOf(this.entities.values())) {
            // Riders tick here as well; the real level skips passengers, because their vehicle
            // ticks them.
            if (!entity.isRemoved()) entity.tick();
        }
        tickBlockEntities();
        ClientTickEvents.END_WORLD_TICK.invoker().onEndTick(this);
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(() -> true, this));
    }

    /** Lets random blocks around a position show their effects, as the blocks near the player do each tick. */
    public void animateTick(int posX, int posY, int posZ) {
        RandomSource random = RandomSource.create();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int i = 0; i < 667; i++) {
            // The marker block is always null here; in creative the real level passes a held
            // barrier or light block, so those blocks show their marker particles.
            doAnimateTick(posX, posY, posZ, ANIMATE_TICK_RANGE / 2, random, null, pos);
            doAnimateTick(posX, posY, posZ, ANIMATE_TICK_RANGE, random, null, pos);
        }
    }

    public void doAnimateTick(int posX, int posY, int posZ, int range, RandomSource random, @Nullable Block markerBlock, BlockPos.MutableBlockPos pos) {
        int x = posX + random.nextInt(range) - random.nextInt(range);
        int y = posY + random.nextInt(range) - random.nextInt(range);
        int z = posZ + random.nextInt(range) - random.nextInt(range);
        pos.set(x, y, z);
        BlockState state = getBlockState(pos);
        // Only the block's own effect runs here; the real level also animates the fluid there, its
        // drips, marker particles and biome ambient particles.
        state.getBlock().animateTick(state, this, pos, random);
    }

    BlockStatePredictionHandler getBlockStatePredictionHandler() {
        return this.blockStatePredictionHandler;
    }

    @Override
    public ClientChunkCache getChunkSource() {
        return this.chunkSource;
    }

    public void onChunkLoaded(ChunkPos pos) {
        this.levelRenderer.onChunkLoaded(pos);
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
    @Nullable
    public MinecraftServer getServer() {
        return null;
    }

    public void addEntity(Entity entity) {
        removeEntity(entity.getId());
        this.entities.put(entity.getId(), entity);
    }

    public void removeEntity(int entityId) {
        Entity entity = this.entities.remove(entityId);
        if (entity != null) entity.discard();
    }

    @Override
    public List<Player> players() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : this.entities.values()) {
            if (entity instanceof Player player) players.add(player);
        }
        return players;
    }

    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        this.levelRenderer.blockChanged(pos, oldState, newState, flags);
    }

    @Override
    public void levelEvent(@Nullable Player player, int type, BlockPos pos, int data) {
        this.levelRenderer.levelEvent(type, pos, data);
    }

    @Override
    public void gameEvent(Holder<GameEvent> event, Vec3 position, GameEvent.Context context) {
    }

    @Override
    public void addParticle(ParticleOptions options, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        // Force is always false here; the real level passes the particle type's override-limiter
        // flag.
        this.levelRenderer.addParticle(options, false, x, y, z, xSpeed, ySpeed, zSpeed);
    }

    public void addParticle(ParticleOptions options, boolean force, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        this.levelRenderer.addParticle(options, force, x, y, z, xSpeed, ySpeed, zSpeed);
    }

    @Override
    public void addAlwaysVisibleParticle(ParticleOptions options, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        this.levelRenderer.addParticle(options, true, x, y, z, xSpeed, ySpeed, zSpeed);
    }

    @Override
    public void addAlwaysVisibleParticle(ParticleOptions options, boolean ignoreRange, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        this.levelRenderer.addParticle(options, true, x, y, z, xSpeed, ySpeed, zSpeed);
    }

    /** A sound an entity made: heard here only when the local player made it, as the server sends the others. */
    @Override
    public void playSeededSound(@Nullable Player except, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch, long seed) {
        if (except == this.minecraft.player) playSound(x, y, z, sound.value(), source, volume, pitch, false, seed);
    }

    @Override
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
        playSound(x, y, z, sound, source, volume, pitch, distanceDelay, this.random.nextLong());
    }

    private void playSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay, long seed) {
        // The seed and distanceDelay are ignored here; the real level seeds the sound with the
        // seed, and for distanceDelay beyond 10 blocks it delays the sound by half a tick per
        // block of camera distance.
        this.minecraft.getSoundManager().play(new SimpleSoundInstance(sound, source, volume, pitch, x, y, z));
    }
}
