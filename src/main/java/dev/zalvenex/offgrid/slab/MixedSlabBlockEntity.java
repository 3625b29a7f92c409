/*
 * Keeps the two half block states of a mixed slab and, for each half, an optional nested block
 * entity that is built lazily from a stored NBT tag. Each half has three slots that must stay in
 * step: its state, its saved tag and its live entity. getHalfEntity builds the live entity from
 * the tag once a level is attached, saveHalfEntity refreshes the tag from the live entity, and
 * disposal drops the live entity. setHalves and read decide whether existing half entities survive
 * a change of state, and all saving goes through saveHalfEntity so tags follow the live entities.
 * Client updates carry the full saved NBT.
 */
package dev.zalvenex.offgrid.slab;

import dev.zalvenex.offgrid.registry.OffgridBlocks;
import dev.zalvenex.offgrid.world.BlockEntities;

import net.minecraft.world.level.block.Block;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.Registries;

import org.jetbrains.annotations.Nullable;

/**
 * Holds the two half states of a {@link MixedSlabBlock}.
 * Each half may have its own block entity.
 */
public class MixedSlabBlockEntity extends BlockEntity {

    /**
     * NBT keys for the two half states and their nested block entity tags; write and read must use
     * the same keys.
     */
    private static final String FIRST = "first";
    private static final String SECOND = "second";
    private static final String FIRST_ENTITY = "first_block_entity";
    private static final String SECOND_ENTITY = "second_block_entity";

    @Nullable private BlockState first;
    @Nullable private BlockState second;
    /**
     * Saved tags are the source for lazily created half entities and are refreshed from them on
     * save; a tag may exist with no entity while no level is attached.
     */
    @Nullable private CompoundTag firstEntityTag;
    @Nullable private CompoundTag secondEntityTag;
    /**
     * Live half entities made by getHalfEntity; they stay null until first requested inside a
     * level, and return to null after disposal.
     */
    @Nullable private BlockEntity firstEntity;
    @Nullable private BlockEntity secondEntity;

    /**
     * Create the block entity for a mixed slab.
     *
     * @param pos      The slab position.
     * @param state    The slab state.
     */
    public MixedSlabBlockEntity(BlockPos pos, BlockState state) {
        super(OffgridBlocks.getMixedSlabEntity(), pos, state);
    }

    /** The first half. */
    @Nullable
    public BlockState getFirst() {return first;}

    /** The second half. */
    @Nullable
    public BlockState getSecond() {return second;}

    /** The first or the second half. */
    @Nullable
    public BlockState getHalf(boolean second) {return second ? this.second : first;}

    /** Whether the entity has both stored halves and they are not empty. */
    public boolean isComplete() {
        // An air half counts as missing, so a slab holding an air half is incomplete for
        // MixedSlabs.entity and every helper built on it.
        return first != null && second != null && !first.isAir() && !second.isAir();
    }

    /**
     * Get or create a half state's block entity.
     *
     * @param second   {@code true} for the second half, {@code false} for the first.
     * @return The block entity, or {@code null} if the half has none.
     */
    @Nullable
    public synchronized BlockEntity getHalfEntity(boolean second) {
        BlockState state = getHalf(second);
        BlockEntity entity = second ? secondEntity : firstEntity;

        // Returns null when the half is absent, reports no block entity, or its block cannot
        // create one, whatever entity or tag is cached.
        if (state == null || !state.hasBlockEntity() || !(state.getBlock() instanceof EntityBlock entityBlock)) return null;

        if (entity != null) {
            // A cached entity created against another level is moved onto the current one; with no
            // current level it is returned as it is.
            if (entity.getLevel() != level && level != null) entity.setLevel(level);
            return entity;
        }

        // Creation waits for a level because loading the tag needs the level's registries; the tag
        // stays stored until then.
        if (level == null) return null;
        entity = entityBlock.newBlockEntity(worldPosition, state);
        if (entity == null) return null;
        CompoundTag tag = second ? secondEntityTag : firstEntityTag;
        // The stored tag is loaded into the fresh entity before the level is set, so it starts
        // with the half's saved data.
        if (tag != null) BlockEntities.load(entity, tag, level.registryAccess());

        entity.setLevel(level);
        if (second) secondEntity = entity;
        else firstEntity = entity;
        return entity;
    }

    /** Serialise a half's block entity to NBT. */
    @Nullable
    public CompoundTag saveHalfEntity(boolean second) {
        BlockEntity entity = second ? secondEntity : firstEntity;
        // The tag is only refreshed when a live entity and a level both exist; otherwise the last
        // stored tag, possibly null, is returned unchanged.
        if (entity != null && level != null) {
            CompoundTag tag = BlockEntities.save(entity, level.registryAccess());
            if (second) secondEntityTag = tag;
            else firstEntityTag = tag;
        }
        return second ? secondEntityTag : firstEntityTag;
    }

    /** Store a half's block entity NBT for lazy creation once the slab is in a level. */
    public void setHalfEntityTag(boolean second, @Nullable CompoundTag tag) {
        if (second) {
            secondEntityTag = tag;
            // Dropping the live entity makes getHalfEntity rebuild it from the new tag the next
            // time it is asked for.
            disposeHalfEntity(true);
        } else {
            firstEntityTag = tag;
            disposeHalfEntity(false);
        }
        setChanged();
    }

    /** Swap the stored half entities by NBT. */
    public void swapHalfEntities() {
        // Both tags are captured from the live entities before disposal, since disposing first
        // would lose unsaved entity data; the tags are then crossed over, while the half states
        // themselves are left as they are.
        CompoundTag first = saveHalfEntity(false);
        CompoundTag second = saveHalfEntity(true);
        disposeHalfEntity(false);
        disposeHalfEntity(true);
        firstEntityTag = second;
        secondEntityTag = first;
    }

    private void disposeHalfEntity(boolean second) {
        BlockEntity entity = second ? secondEntity : firstEntity;
        if (entity != null) entity.setRemoved();
        if (second) secondEntity = null;
        else firstEntity = null;
    }

    /**
     * A half's entity and tag survive only when the block is unchanged and still has a block
     * entity; the entity then takes the new state, such as a rotated variant. Any other change,
     * including a null state on either side, discards both the entity and its tag.
     */
    private void keepHalfEntity(boolean second, @Nullable BlockState previous, @Nullable BlockState current) {
        boolean sameBlock = current != null && previous != null && current.getBlock() == previous.getBlock();
        if (sameBlock && current.hasBlockEntity()) {
            BlockEntity entity = second ? secondEntity : firstEntity;
            if (entity != null) entity.setBlockState(current);
            return;
        }
        disposeHalfEntity(second);
        if (second) secondEntityTag = null;
        else firstEntityTag = null;
    }

    @Override
    public void setRemoved() {
        // Tags are saved before the half entities are disposed, so their data is still present for
        // a later write of this entity.
        super.setRemoved();
        saveHalfEntity(false);
        saveHalfEntity(true);
        disposeHalfEntity(false);
        disposeHalfEntity(true);
    }

    /** Set or replace both halves. */
    public void setHalves(BlockState first, BlockState second) {
        // Must run before the fields are overwritten, since keepHalfEntity compares the new halves
        // with the previous ones.
        keepHalfEntity(false, this.first, first);
        keepHalfEntity(true, this.second, second);
        this.first = first;
        this.second = second;
        onHalvesChanged();
        setChanged();
        // Re-sends the unchanged outer state so listeners, clients included, pick up the new
        // halves.
        if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL_IMMEDIATE);
    }

    /** Serialise the halves and their block entity tags. */
    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        write(tag);
    }

    /** Deserialise the halves and their block entity tags. */
    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        read(tag, registries.lookupOrThrow(Registries.BLOCK));
    }

    /** Add both blockstates and block entity tags to a tag. */
    private void write(CompoundTag tag) {
        if (first != null) tag.put(FIRST, NbtUtils.writeBlockState(first));
        if (second != null) tag.put(SECOND, NbtUtils.writeBlockState(second));
        // Tags come from saveHalfEntity, so a live half entity's current data is written rather
        // than an older tag.
        CompoundTag firstEntityTag = saveHalfEntity(false);
        if (firstEntityTag != null) tag.put(FIRST_ENTITY, firstEntityTag);
        CompoundTag secondEntityTag = saveHalfEntity(true);
        if (secondEntityTag != null) tag.put(SECOND_ENTITY, secondEntityTag);
    }

    /** Read both blockstates and block entity tags from a tag. */
    private void read(CompoundTag tag, HolderGetter<Block> blocks) {
        // A missing key clears that half to null, so reading a tag without halves leaves the
        // entity incomplete.
        first = tag.contains(FIRST) ? NbtUtils.readBlockState(blocks, tag.getCompound(FIRST)) : null;
        second = tag.contains(SECOND) ? NbtUtils.readBlockState(blocks, tag.getCompound(SECOND)) : null;
        // Half states are assigned before the tags are handled, so loadHalfEntity can compare a
        // live entity's block with the new half.
        loadHalfEntity(false, tag.contains(FIRST_ENTITY) ? tag.getCompound(FIRST_ENTITY) : null);
        loadHalfEntity(true, tag.contains(SECOND_ENTITY) ? tag.getCompound(SECOND_ENTITY) : null);
        refreshClient();
    }

    private void loadHalfEntity(boolean second, @Nullable CompoundTag tag) {
        BlockEntity entity = second ? secondEntity : firstEntity;
        BlockState state = getHalf(second);
        // A live entity is kept only when a tag is given and its block still matches the new half;
        // otherwise it is disposed and getHalfEntity later rebuilds it from the tag.
        if (entity != null && (tag == null || state == null || entity.getBlockState().getBlock() != state.getBlock())) {
            disposeHalfEntity(second);
            entity = null;
        }
        if (second) secondEntityTag = tag;
        else firstEntityTag = tag;
        // A kept entity takes the new state and reloads the tag in place, so the same entity
        // object is reused across updates.
        if (entity != null && tag != null && level != null) {
            entity.setBlockState(state);
            BlockEntities.load(entity, tag, level.registryAccess());
        }
    }

    /** Hook called after the halves are set or read. */
    protected void onHalvesChanged() {}

    /** Requests the client to re-render the updated blockstate(s). */
    private void refreshClient() {
        onHalvesChanged();
        // A render refresh is requested only on the client side; the server just keeps the data it
        // read.
        if (level != null && level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_IMMEDIATE);
        }
    }

    /** The block entity data sent to clients. */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Initial chunk data carries the full saved NBT, both halves and their nested tags
        // included.
        return saveCustomOnly(registries);
    }

    /** Bundle the entity data into a single update packet. */
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
