// Saves a stand-in level's chunks in its world folder, one gzipped NBT file each: block states as a palette per
// section, block entities by position, the entities standing in it (players aside) with their type's id, and the
// loader's attached data.
package standin.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

import org.jetbrains.annotations.Nullable;

final class ChunkStorage {
    private final ServerLevel level;
    private final Path folder;
    private final LoaderHooks hooks;

    ChunkStorage(ServerLevel level, Path folder, LoaderHooks hooks) {
        this.level = level;
        this.folder = folder;
        this.hooks = hooks;
    }

    private Path file(ChunkPos pos) {
        return this.folder.resolve("c." + pos.x + "." + pos.z + ".nbt");
    }

    @Nullable
    LevelChunk load(ChunkPos pos) {
        Path file = file(pos);
        if (!Files.exists(file)) return null;
        try {
            CompoundTag tag = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
            LevelChunk chunk = new LevelChunk(this.level, pos);
            BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
            ListTag sections = tag.getList("sections", Tag.TAG_COMPOUND);
            for (int s = 0; s < sections.size(); s++) {
                CompoundTag section = sections.getCompound(s);
                int baseY = section.getInt("Y") << 4;
                ListTag paletteTag = section.getList("palette", Tag.TAG_COMPOUND);
                List<BlockState> palette = new ArrayList<>();
                for (int i = 0; i < paletteTag.size(); i++) palette.add(NbtUtils.readBlockState(BuiltInRegistries.BLOCK, paletteTag.getCompound(i)));
                int[] data = section.getIntArray("data");
                for (int i = 0; i < data.length; i++) {
                    BlockState state = palette.get(data[i]);
                    if (state.isAir()) continue;
                    chunk.setBlockState(at.set(pos.getMinBlockX() + (i & 15), baseY + (i >> 8), pos.getMinBlockZ() + (i >> 4 & 15)), state, false);
                }
            }
            ListTag blockEntities = tag.getList("block_entities", Tag.TAG_COMPOUND);
            for (int i = 0; i < blockEntities.size(); i++) {
                CompoundTag entity = blockEntities.getCompound(i);
                BlockPos entityPos = new BlockPos(entity.getInt("x"), entity.getInt("y"), entity.getInt("z"));
                BlockEntity loaded = BlockEntity.loadStatic(entityPos, chunk.getBlockState(entityPos), entity, this.level.registryAccess());
                if (loaded != null) chunk.setBlockEntity(loaded);
            }
            ListTag entities = tag.getList("entities", Tag.TAG_COMPOUND);
            for (int i = 0; i < entities.size(); i++) EntityType.create(entities.getCompound(i), this.level).ifPresent(this.level::addFreshEntity);
            this.hooks.loadChunkData(this.level, chunk, tag);
            chunk.setUnsaved(false);
            return chunk;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    void save(LevelChunk chunk) {
        CompoundTag tag = new CompoundTag();
        ListTag sections = new ListTag();
        ChunkPos pos = chunk.getPos();
        for (int sectionY = this.level.getMinSection(); sectionY < this.level.getMaxSection(); sectionY++) {
            List<BlockState> palette = new ArrayList<>();
            int[] data = new int[4096];
            boolean empty = true;
            for (int i = 0; i < 4096; i++) {
                BlockState state = chunk.getBlockState(new BlockPos(pos.getMinBlockX() + (i & 15), (sectionY << 4) + (i >> 8), pos.getMinBlockZ() + (i >> 4 & 15)));
                empty &= state.isAir();
                int index = palette.indexOf(state);
                if (index < 0) {
                    index = palette.size();
                    palette.add(state);
                }
                data[i] = index;
            }
            if (empty) continue;
            CompoundTag section = new CompoundTag();
            section.putInt("Y", sectionY);
            ListTag paletteTag = new ListTag();
            for (BlockState state : palette) paletteTag.add(NbtUtils.writeBlockState(state));
            section.put("palette", paletteTag);
            section.put("data", new IntArrayTag(data));
            sections.add(section);
        }
        tag.put("sections", sections);
        ListTag blockEntities = new ListTag();
        for (BlockEntity blockEntity : chunk.getBlockEntities().values()) {
            if (!blockEntity.isRemoved()) blockEntities.add(blockEntity.saveWithFullMetadata(this.level.registryAccess()));
        }
        tag.put("block_entities", blockEntities);
        ListTag entities = new ListTag();
        // Entities go into the chunk's own file, picked by the chunk of their block position,
        // while vanilla Minecraft keeps entities in separate entity region files apart from the
        // chunk's blocks.
        for (Entity entity : this.level.getAllEntities()) {
            if (entity instanceof Player || entity.isRemoved() || !new ChunkPos(entity.blockPosition()).equals(pos)) continue;
            CompoundTag saved = entity.saveWithoutId(new CompoundTag());
            saved.putString("id", EntityType.getKey(entity.getType()).toString());
            entities.add(saved);
        }
        tag.put("entities", entities);
        this.hooks.saveChunkData(this.level, chunk, tag);
        try {
            Files.createDirectories(this.folder);
            NbtIo.writeCompressed(tag, file(pos));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        chunk.setUnsaved(false);
    }
}
