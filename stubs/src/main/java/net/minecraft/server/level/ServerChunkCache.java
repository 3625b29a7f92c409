// Stand-in for Minecraft's ServerChunkCache: loads a server level's chunks from its storage, or makes them flat: stone below y 64, air above.
package net.minecraft.server.level;

import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.lighting.LevelLightEngine;

import org.jetbrains.annotations.Nullable;

public class ServerChunkCache extends ChunkSource {
    public static final int FLAT_SURFACE = 64;
    public final ChunkMap chunkMap;
    private final ServerLevel level;
    private final LevelLightEngine lightEngine = new LevelLightEngine(this, true, true);
    /** Reads a saved chunk, or answers null when none is saved. */
    private Function<ChunkPos, LevelChunk> storage = pos -> null;

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
        this.chunkMap = new ChunkMap(level);
    }

    public void setStorage(Function<ChunkPos, LevelChunk> storage) {
        this.storage = storage;
    }

    @Override
    @Nullable
    public ChunkAccess getChunk(int x, int z, boolean load) {
        LevelChunk chunk = getChunkNow(x, z);
        if (chunk != null || !load) return chunk;
        ChunkPos pos = new ChunkPos(x, z);
        chunk = this.storage.apply(pos);
        if (chunk == null) chunk = generate(pos);
        this.chunkMap.add(chunk);
        return chunk;
    }

    @Override
    @Nullable
    public LevelChunk getChunkNow(int x, int z) {
        return this.chunkMap.get(ChunkPos.asLong(x, z));
    }

    public void unload(LevelChunk chunk) {
        this.chunkMap.remove(chunk);
    }

    /**
     * Fills the chunk directly, without the chunk generator or generation steps that real
     * Minecraft runs to build a new chunk.
     */
    private LevelChunk generate(ChunkPos pos) {
        LevelChunk chunk = new LevelChunk(this.level, pos);
        BlockState stone = Blocks.STONE.defaultBlockState();
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        for (int y = this.level.getMinBuildHeight(); y < FLAT_SURFACE; y++) {
            for (int dx = 0; dx < 16; dx++) {
                for (int dz = 0; dz < 16; dz++) {
                    chunk.setBlockState(at.set(pos.getMinBlockX() + dx, y, pos.getMinBlockZ() + dz), stone, false);
                }
            }
        }
        chunk.setUnsaved(false);
        return chunk;
    }

    /** Sends the block's new state to the players who see its chunk. */
    public void blockChanged(BlockPos pos) {
        // Sends at once, one packet per changed block; real Minecraft only marks the change on the
        // chunk holder here and broadcasts it later in the tick, batching several changes in one
        // section into a single packet.
        for (ServerPlayer player : this.chunkMap.getPlayers(new ChunkPos(pos), false)) {
            if (player.connection == null) continue;
            player.connection.send(new net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket(this.level, pos));
            // a block entity's own update goes out with its block, as the chunk holder broadcasts it
            net.minecraft.world.level.block.entity.BlockEntity blockEntity = this.level.getBlockEntity(pos);
            var update = blockEntity == null ? null : blockEntity.getUpdatePacket();
            if (update != null) player.connection.send(update);
        }
    }

    @Override
    public LevelLightEngine getLightEngine() {
        return this.lightEngine;
    }

    @Override
    public ServerLevel getLevel() {
        return this.level;
    }
}
