// Stand-in for Create's SchematicLevel: a world of its own that a schematic is placed into, to be read back.
package com.simibubi.create.content.schematics;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.ticks.LevelTicks;

import org.jetbrains.annotations.Nullable;

public class SchematicLevel extends Level implements ServerLevelAccessor {
    public final BlockPos anchor;
    /** The box the schematic placed into it fills. */
    public BoundingBox bounds;
    private final Level world;
    private final Chunks chunks = new Chunks();
    private final LevelTicks<Block> blockTicks = new LevelTicks<>();
    private final LevelTicks<Fluid> fluidTicks = new LevelTicks<>();

    public SchematicLevel(BlockPos anchor, Level original) {
        super(original.dimension(), original.registryAccess(), false);
        this.anchor = anchor;
        this.world = original;
    }

    @Override
    public ChunkSource getChunkSource() {
        return this.chunks;
    }

    /** The real level it stands beside, when that is a server's. */
    @Override
    public ServerLevel getLevel() {
        // A client level gives null in this stub; Create's SchematicLevel throws an
        // IllegalStateException instead.
        return this.world instanceof ServerLevel server ? server : null;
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
        return this.world.getServer();
    }

    @Override
    public List<Player> players() {
        return List.of();
    }

    @Override
    public void levelEvent(@Nullable Player player, int type, BlockPos pos, int data) {
    }

    @Override
    public void gameEvent(Holder<GameEvent> event, Vec3 position, GameEvent.Context context) {
    }

    @Override
    public void playSeededSound(@Nullable Player except, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch, long seed) {
    }

    /** Chunks made as they are first written. */
    private final class Chunks extends ChunkSource {
        private final Long2ObjectMap<LevelChunk> loaded = new Long2ObjectOpenHashMap<>();
        private final LevelLightEngine lightEngine = new LevelLightEngine(this, false, false);

        @Override
        public LevelChunk getChunk(int x, int z, boolean load) {
            LevelChunk chunk = getChunkNow(x, z);
            if (chunk == null && load) {
                chunk = new LevelChunk(SchematicLevel.this, new ChunkPos(x, z));
                this.loaded.put(ChunkPos.asLong(x, z), chunk);
            }
            return chunk;
        }

        @Override
        @Nullable
        public LevelChunk getChunkNow(int x, int z) {
            return this.loaded.get(ChunkPos.asLong(x, z));
        }

        @Override
        public LevelLightEngine getLightEngine() {
            return this.lightEngine;
        }

        @Override
        public SchematicLevel getLevel() {
            return SchematicLevel.this;
        }
    }
}
