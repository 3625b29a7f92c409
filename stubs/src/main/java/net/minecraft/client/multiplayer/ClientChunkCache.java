// Stand-in for Minecraft's ClientChunkCache: the chunks the server sent the client, with their light. A chunk not sent
// reads as empty. Taking or dropping a chunk tells the level, Fabric API's client chunk listeners and NeoForge's.
package net.minecraft.client.multiplayer;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientChunkEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkEvent;

import org.jetbrains.annotations.Nullable;

public class ClientChunkCache extends ChunkSource {
    private final ClientLevel level;
    private final Long2ObjectMap<LevelChunk> chunks = new Long2ObjectOpenHashMap<>();
    private final LevelLightEngine lightEngine;

    public ClientChunkCache(ClientLevel level) {
        this.level = level;
        this.lightEngine = new LevelLightEngine(this, true, true);
    }

    @Override
    @Nullable
    public LevelChunk getChunk(int x, int z, boolean load) {
        LevelChunk chunk = getChunkNow(x, z);
        // A missing chunk gives a new, unstored empty chunk on each call; the real cache returns
        // its one shared empty chunk.
        return chunk == null && load ? new LevelChunk(this.level, new ChunkPos(x, z)) : chunk;
    }

    @Override
    @Nullable
    public LevelChunk getChunkNow(int x, int z) {
        return this.chunks.get(ChunkPos.asLong(x, z));
    }

    /** Puts the chunk the packet carries in place of any held there: its blocks, then its block entities. */
    public LevelChunk replaceWithPacketData(int x, int z, ClientboundLevelChunkWithLightPacket packet) {
        // A chunk already held is dropped and replaced by a new object here; the real cache
        // refills a held chunk in place, so references to it stay valid.
        LevelChunk previous = this.chunks.remove(ChunkPos.asLong(x, z));
        if (previous != null) {
            ClientChunkEvents.CHUNK_UNLOAD.invoker().onChunkUnload(this.level, previous);
            NeoForge.EVENT_BUS.post(new ChunkEvent.Unload(previous));
        }
        LevelChunk chunk = new LevelChunk(this.level, new ChunkPos(x, z));
        for (int i = 0; i < packet.positions().size(); i++) chunk.setBlockState(packet.positions().get(i), packet.states().get(i), false);
        for (CompoundTag tag : packet.blockEntities()) {
            BlockPos pos = BlockPos.of(tag.getLong("stub:pos"));
            BlockState state = chunk.getBlockState(pos);
            BlockEntity blockEntity = BlockEntity.loadStatic(pos, state, tag, this.level.registryAccess());
            if (blockEntity != null) {
                blockEntity.setLevel(this.level);
                chunk.setBlockEntity(blockEntity);
            }
        }
        chunk.setLoaded(true);
        this.chunks.put(ChunkPos.asLong(x, z), chunk);
        this.level.onChunkLoaded(chunk.getPos());
        ClientChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(this.level, chunk);
        NeoForge.EVENT_BUS.post(new ChunkEvent.Load(chunk, false));
        return chunk;
    }

    public void drop(ChunkPos pos) {
        LevelChunk chunk = this.chunks.remove(pos.toLong());
        if (chunk == null) return;
        chunk.setLoaded(false);
        ClientChunkEvents.CHUNK_UNLOAD.invoker().onChunkUnload(this.level, chunk);
        NeoForge.EVENT_BUS.post(new ChunkEvent.Unload(chunk));
    }

    @Override
    public LevelLightEngine getLightEngine() {
        return this.lightEngine;
    }

    @Override
    public ClientLevel getLevel() {
        return this.level;
    }
}
