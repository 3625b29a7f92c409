// Stand-in for Sable's ServerLevelPlot: a plot on the server, saved as one tag with a tag per chunk (its block
// states per section and its block entities) and the chunks' loader attachments.
package dev.ryanhcode.sable.sublevel.plot;

import dev.ryanhcode.sable.platform.SablePlotPlatform;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerLevelPlot extends LevelPlot {
    public ServerLevelPlot(ServerLevel level) {
        super(level);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        CompoundTag attachments = new CompoundTag();
        ListTag chunks = new ListTag();
        for (LevelChunk chunk : getChunks()) {
            CompoundTag chunkTag = new CompoundTag();
            ChunkPos pos = chunk.getPos();
            chunkTag.putLong("pos", pos.toLong());
            ListTag sections = new ListTag();
            for (int sectionY = this.level.getMinSection(); sectionY < this.level.getMaxSection(); sectionY++) {
                ListTag states = new ListTag();
                boolean empty = true;
                for (int i = 0; i < 4096; i++) {
                    BlockState state = chunk.getBlockState(new BlockPos(pos.getMinBlockX() + (i & 15), (sectionY << 4) + (i >> 8), pos.getMinBlockZ() + (i >> 4 & 15)));
                    empty &= state.isAir();
                    states.add(NbtUtils.writeBlockState(state));
                }
                if (empty) continue;
                CompoundTag section = new CompoundTag();
                section.putInt("Y", sectionY);
                section.put("states", states);
                sections.add(section);
            }
            chunkTag.put("sections", sections);
            ListTag blockEntities = new ListTag();
            for (BlockEntity blockEntity : chunk.getBlockEntities().values()) blockEntities.add(blockEntity.saveWithFullMetadata(this.level.registryAccess()));
            chunkTag.put("block_entities", blockEntities);
            SablePlotPlatform.INSTANCE.writeChunkAttachments(attachments, this.level.registryAccess(), chunk);
            chunks.add(chunkTag);
        }
        tag.put("chunks", chunks);
        tag.put("attachments", attachments);
        return tag;
    }
}
