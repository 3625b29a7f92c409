// Stand-in for Minecraft's ChunkAccess: a 16-wide column of block states with its block entities and attachments.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.fabric.api.attachment.v1.AttachmentTarget;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

import org.jetbrains.annotations.Nullable;

public abstract class ChunkAccess implements BlockGetter, LightChunk, AttachmentTarget {
    protected final ChunkPos chunkPos;
    protected final LevelHeightAccessor levelHeightAccessor;
    /** Each section's 4096 states, indexed y, then z, then x; a missing section is all air. */
    protected final Map<Integer, BlockState[]> sections = new HashMap<>();
    protected final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();
    /** NeoForge's attachments, kept apart from Fabric API's. */
    private final Map<net.neoforged.neoforge.attachment.AttachmentType<?>, Object> data = new HashMap<>();
    /** The positions whose blocks give off light. */
    private final Set<BlockPos> lightSources = new HashSet<>();
    private volatile boolean unsaved;

    protected ChunkAccess(ChunkPos chunkPos, LevelHeightAccessor levelHeightAccessor) {
        this.chunkPos = chunkPos;
        this.levelHeightAccessor = levelHeightAccessor;
    }

    public ChunkPos getPos() {
        return this.chunkPos;
    }

    @Override
    public int getMinBuildHeight() {
        return this.levelHeightAccessor.getMinBuildHeight();
    }

    @Override
    public int getHeight() {
        return this.levelHeightAccessor.getHeight();
    }

    protected static int index(BlockPos pos) {
        return ((pos.getY() & 15) << 8) | ((pos.getZ() & 15) << 4) | (pos.getX() & 15);
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Outside the build height this stub gives void air; Minecraft's LevelChunk gives plain
        // air there, void air coming from Level.getBlockState.
        if (isOutsideBuildHeight(pos)) return Blocks.VOID_AIR.defaultBlockState();
        BlockState[] section = this.sections.get(getSectionIndex(pos.getY()));
        BlockState state = section == null ? null : section[index(pos)];
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    /** Stores the state alone, with no updates; returns the state it replaced. */
    protected BlockState putState(BlockPos pos, BlockState state) {
        BlockState[] section = this.sections.computeIfAbsent(getSectionIndex(pos.getY()), i -> new BlockState[4096]);
        int i = index(pos);
        BlockState previous = section[i] == null ? Blocks.AIR.defaultBlockState() : section[i];
        section[i] = state;
        if (state.getLightEmission() > 0) this.lightSources.add(pos.immutable());
        else this.lightSources.remove(pos);
        return previous;
    }

    /** Runs through every non-air block the chunk holds. */
    public void forEachBlock(BiConsumer<BlockPos, BlockState> action) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (Map.Entry<Integer, BlockState[]> section : this.sections.entrySet()) {
            int baseY = getSectionYFromSectionIndex(section.getKey()) << 4;
            BlockState[] states = section.getValue();
            for (int i = 0; i < states.length; i++) {
                if (states[i] == null || states[i].isAir()) continue;
                action.accept(pos.set(this.chunkPos.getMinBlockX() + (i & 15), baseY + (i >> 8), this.chunkPos.getMinBlockZ() + (i >> 4 & 15)), states[i]);
            }
        }
    }

    @Override
    public void findBlockLightSources(BiConsumer<BlockPos, BlockState> output) {
        for (BlockPos pos : List.copyOf(this.lightSources)) output.accept(pos, getBlockState(pos));
    }

    @Nullable
    public abstract BlockState setBlockState(BlockPos pos, BlockState state, boolean moving);

    /**
     * An index with no stored states gives a fresh all-air section that the chunk does not keep,
     * and no index is rejected; Minecraft's returns the chunk's own section object and throws for
     * an index outside the height.
     */
    public LevelChunkSection getSection(int index) {
        return new LevelChunkSection(this.sections.getOrDefault(index, new BlockState[4096]));
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        this.blockEntities.put(blockEntity.getBlockPos(), blockEntity);
    }

    public Map<BlockPos, BlockEntity> getBlockEntities() {
        return this.blockEntities;
    }

    public void setUnsaved(boolean unsaved) {
        this.unsaved = unsaved;
    }

    public boolean isUnsaved() {
        return this.unsaved;
    }

    @Override
    @SuppressWarnings("unchecked")
    @Nullable
    public <A> A getAttached(AttachmentType<A> type) {
        return (A) this.attachments.get(type);
    }

    @Override
    public <A> A getAttachedOrCreate(AttachmentType<A> type) {
        A value = getAttached(type);
        if (value == null) {
            if (type.initializer() == null) throw new IllegalArgumentException("Attachment " + type.identifier() + " has no initializer");
            value = type.initializer().get();
            setAttached(type, value);
        }
        return value;
    }

    @Override
    @SuppressWarnings("unchecked")
    @Nullable
    public <A> A setAttached(AttachmentType<A> type, @Nullable A value) {
        if (type.isPersistent()) setUnsaved(true);
        return (A) (value == null ? this.attachments.remove(type) : this.attachments.put(type, value));
    }

    /** NeoForge's: the chunk's data of the type, attached from its default first if there is none. */
    @SuppressWarnings("unchecked")
    public <T> T getData(net.neoforged.neoforge.attachment.AttachmentType<T> type) {
        return (T) this.data.computeIfAbsent(type, key -> {
            setUnsaved(true);
            return type.createDefault();
        });
    }

    @SuppressWarnings("unchecked")
    public <T> Optional<T> getExistingData(net.neoforged.neoforge.attachment.AttachmentType<T> type) {
        return Optional.ofNullable((T) this.data.get(type));
    }

    public boolean hasData(net.neoforged.neoforge.attachment.AttachmentType<?> type) {
        return this.data.containsKey(type);
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public <T> T setData(net.neoforged.neoforge.attachment.AttachmentType<T> type, T value) {
        setUnsaved(true);
        return (T) this.data.put(type, value);
    }

    /** Every NeoForge attachment this chunk holds, for saving. */
    public Map<net.neoforged.neoforge.attachment.AttachmentType<?>, Object> getAllData() {
        return Map.copyOf(this.data);
    }

    /** Every attachment this chunk holds, for saving. */
    public Map<AttachmentType<?>, Object> getAttachments() {
        return Map.copyOf(this.attachments);
    }
}
