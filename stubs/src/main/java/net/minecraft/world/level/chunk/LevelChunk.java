// Stand-in for Minecraft's LevelChunk: a loaded chunk of a level, whose state changes run the blocks' place and remove hooks.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.TickingBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class LevelChunk extends ChunkAccess {
    final Level level;
    private final Map<BlockPos, Ticker> tickers = new HashMap<>();
    private boolean loaded;

    public LevelChunk(Level level, ChunkPos pos) {
        super(pos, level);
        this.level = level;
    }

    public Level getLevel() {
        return this.level;
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    @Override
    @Nullable
    public BlockState setBlockState(BlockPos pos, BlockState state, boolean moving) {
        // No heightmap or light update here, and onPlace is skipped when moving; Minecraft's calls
        // it on the server either way.
        BlockState previous = getBlockState(pos);
        if (previous == state) return null;
        putState(pos, state);
        boolean blockChanged = !previous.is(state.getBlock());
        if (!this.level.isClientSide()) {
            previous.onRemove(this.level, pos, state, moving);
        } else if (blockChanged && previous.hasBlockEntity()) {
            removeBlockEntity(pos);
        }
        if (!getBlockState(pos).is(state.getBlock())) return null;
        if (!this.level.isClientSide() && !moving) {
            state.onPlace(this.level, pos, previous, moving);
        }
        if (state.hasBlockEntity()) {
            BlockEntity blockEntity = this.blockEntities.get(pos);
            if (blockEntity == null) {
                blockEntity = ((EntityBlock) state.getBlock()).newBlockEntity(pos, state);
                if (blockEntity != null) addAndRegisterBlockEntity(blockEntity);
            } else {
                blockEntity.setBlockState(state);
                updateBlockEntityTicker(blockEntity);
            }
        }
        setUnsaved(true);
        return previous;
    }

    /** The block entity at the position, made now if the block has one and none is there. */
    @Override
    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        // Minecraft's one-argument getBlockEntity does not create a missing entity; it uses the
        // CHECK creation type.
        BlockEntity blockEntity = this.blockEntities.get(pos);
        if (blockEntity == null) {
            BlockState state = getBlockState(pos);
            if (state.hasBlockEntity()) {
                blockEntity = ((EntityBlock) state.getBlock()).newBlockEntity(pos, state);
                if (blockEntity != null) addAndRegisterBlockEntity(blockEntity);
            }
        } else if (blockEntity.isRemoved()) {
            this.blockEntities.remove(pos);
            return null;
        }
        return blockEntity;
    }

    /**
     * Registers a ticker even in an unloaded chunk; Minecraft's does so only when loaded or on a
     * client.
     */
    public void addAndRegisterBlockEntity(BlockEntity blockEntity) {
        setBlockEntity(blockEntity);
        updateBlockEntityTicker(blockEntity);
    }

    @Override
    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos();
        if (!getBlockState(pos).hasBlockEntity()) return;
        blockEntity.setLevel(this.level);
        blockEntity.clearRemoved();
        BlockEntity previous = this.blockEntities.put(pos.immutable(), blockEntity);
        if (previous != null && previous != blockEntity) previous.setRemoved();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity removed = this.blockEntities.remove(pos);
        if (removed != null) removed.setRemoved();
        Ticker ticker = this.tickers.remove(pos);
        if (ticker != null) ticker.removed = true;
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void updateBlockEntityTicker(T blockEntity) {
        BlockState state = blockEntity.getBlockState();
        BlockEntityTicker<T> ticker = state.getBlock() instanceof EntityBlock entityBlock
                ? entityBlock.getTicker(this.level, state, (BlockEntityType<T>) blockEntity.getType()) : null;
        // A new ticker replaces the old one each time; Minecraft's rebinds its existing wrapper,
        // keeping one level entry per position.
        Ticker previous = this.tickers.remove(blockEntity.getBlockPos());
        if (previous != null) previous.removed = true;
        if (ticker != null) {
            Ticker added = new Ticker(blockEntity, (level, pos, s, be) -> ticker.tick(level, pos, s, (T) be));
            this.tickers.put(blockEntity.getBlockPos(), added);
            this.level.addBlockEntityTicker(added);
        }
    }

    /** Marks every block entity and ticker removed, as when the chunk unloads. */
    public void clearAllBlockEntities() {
        this.blockEntities.values().forEach(BlockEntity::setRemoved);
        this.blockEntities.clear();
        this.tickers.values().forEach(ticker -> ticker.removed = true);
        this.tickers.clear();
    }

    private static final class Ticker implements TickingBlockEntity {
        private final BlockEntity blockEntity;
        private final BlockEntityTicker<BlockEntity> ticker;
        boolean removed;

        Ticker(BlockEntity blockEntity, BlockEntityTicker<BlockEntity> ticker) {
            this.blockEntity = blockEntity;
            this.ticker = ticker;
        }

        @Override
        public void tick() {
            // Minecraft's also requires the chunk to tick this position and the current block
            // state to suit the entity type.
            if (!this.blockEntity.isRemoved() && this.blockEntity.getLevel() != null) {
                this.ticker.tick(this.blockEntity.getLevel(), this.blockEntity.getBlockPos(), this.blockEntity.getBlockState(), this.blockEntity);
            }
        }

        @Override
        public boolean isRemoved() {
            return this.removed || this.blockEntity.isRemoved();
        }

        @Override
        public BlockPos getPos() {
            return this.blockEntity.getBlockPos();
        }

        @Override
        public String getType() {
            return String.valueOf(BlockEntityType.getKey(this.blockEntity.getType()));
        }
    }
}
