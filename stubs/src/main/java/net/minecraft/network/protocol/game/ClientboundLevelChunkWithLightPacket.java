// Stand-in for Minecraft's ClientboundLevelChunkWithLightPacket: a chunk's blocks and block entities, sent to a client.
// In process it carries a copy of the chunk's states and the block entities' update tags.
package net.minecraft.network.protocol.game;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.lighting.LevelLightEngine;

import org.jetbrains.annotations.Nullable;

public class ClientboundLevelChunkWithLightPacket implements Packet<ClientGamePacketListener> {
    private final int x;
    private final int z;
    private final List<BlockState> states = new ArrayList<>();
    private final List<BlockPos> positions = new ArrayList<>();
    private final List<CompoundTag> blockEntities = new ArrayList<>();

    /**
     * The light engine and both changed-section sets are ignored, so no light data is carried,
     * unlike Minecraft's packet.
     */
    public ClientboundLevelChunkWithLightPacket(LevelChunk chunk, LevelLightEngine light, @Nullable BitSet skyChanged, @Nullable BitSet blockChanged) {
        this.x = chunk.getPos().x;
        this.z = chunk.getPos().z;
        chunk.forEachBlock((pos, state) -> {
            this.positions.add(pos.immutable());
            this.states.add(state);
        });
        for (BlockEntity blockEntity : chunk.getBlockEntities().values()) {
            CompoundTag tag = blockEntity.getUpdateTag(chunk.getLevel().registryAccess());
            // Adds a stub:pos entry holding the packed position; Minecraft sends the position
            // beside the tag, not in it.
            tag.putLong("stub:pos", blockEntity.getBlockPos().asLong());
            this.blockEntities.add(tag);
        }
    }

    public int getX() { return this.x; }
    public int getZ() { return this.z; }

    /** Every non-air block of the chunk, position by position. */
    public List<BlockPos> positions() { return this.positions; }
    public List<BlockState> states() { return this.states; }
    public List<CompoundTag> blockEntities() { return this.blockEntities; }

    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleLevelChunkWithLight(this);
    }
}
