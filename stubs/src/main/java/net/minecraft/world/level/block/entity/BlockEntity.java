// Stand-in for Minecraft's BlockEntity: extra data kept at a block position, saved with the chunk as NBT.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    @Nullable
    protected Level level;
    protected final BlockPos worldPosition;
    protected boolean remove;
    private BlockState blockState;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.worldPosition = pos.immutable();
        this.blockState = state;
    }

    public BlockEntityType<?> getType() { return this.type; }
    public BlockPos getBlockPos() { return this.worldPosition; }
    public BlockState getBlockState() { return this.blockState; }
    @Nullable public Level getLevel() { return this.level; }
    public boolean hasLevel() { return this.level != null; }
    public void setLevel(Level level) { this.level = level; }
    public void setBlockState(BlockState state) { this.blockState = state; }
    public boolean isRemoved() { return this.remove; }
    public void setRemoved() { this.remove = true; }
    public void clearRemoved() { this.remove = false; }

    public void setChanged() {
        if (this.level != null && this.level.hasChunkAt(this.worldPosition)) {
            this.level.getChunkAt(this.worldPosition).setUnsaved(true);
        }
    }

    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
    }

    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
    }

    public final void loadWithComponents(CompoundTag tag, HolderLookup.Provider registries) {
        loadAdditional(tag, registries);
    }

    public final CompoundTag saveWithoutMetadata(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, registries);
        return tag;
    }

    public final CompoundTag saveCustomOnly(HolderLookup.Provider registries) {
        return saveWithoutMetadata(registries);
    }

    /** The saved form with the type id and position, as chunks store it. */
    public final CompoundTag saveWithFullMetadata(HolderLookup.Provider registries) {
        CompoundTag tag = saveWithoutMetadata(registries);
        tag.putString("id", String.valueOf(BlockEntityType.getKey(this.type)));
        tag.putInt("x", this.worldPosition.getX());
        tag.putInt("y", this.worldPosition.getY());
        tag.putInt("z", this.worldPosition.getZ());
        return tag;
    }

    /** The saved form with the type id, as templates store it. */
    public final CompoundTag saveWithId(HolderLookup.Provider registries) {
        CompoundTag tag = saveWithoutMetadata(registries);
        tag.putString("id", String.valueOf(BlockEntityType.getKey(this.type)));
        return tag;
    }

    /** Makes the block entity a saved tag names, or null when the id is unknown or does not fit the state. */
    @Nullable
    public static BlockEntity loadStatic(BlockPos pos, BlockState state, CompoundTag tag, HolderLookup.Provider registries) {
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
        BlockEntityType<?> type = id == null ? null : BuiltInRegistries.BLOCK_ENTITY_TYPE.get(id);
        if (type == null || !type.isValid(state)) return null;
        BlockEntity blockEntity = type.create(pos, state);
        if (blockEntity != null) blockEntity.loadWithComponents(tag, registries);
        return blockEntity;
    }

    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return new CompoundTag();
    }

    @Nullable
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return null;
    }

    /** Copies the item's data components in; the stand-in's items carry none. */
    public final void applyComponentsFromItemStack(ItemStack stack) {
    }

    /** Fabric API's render data of the block entity, for models drawing it in a chunk section; none by default. */
    @Nullable
    public Object getRenderData() {
        return null;
    }

    /** NeoForge's: the data this block entity hands its block's model; none by default. */
    public net.neoforged.neoforge.client.model.data.ModelData getModelData() {
        return net.neoforged.neoforge.client.model.data.ModelData.EMPTY;
    }

    /** NeoForge's: asks the client to read the model data again; the stand-in reads it at each draw. */
    public void requestModelDataUpdate() {
    }

    public boolean triggerEvent(int id, int param) {
        return false;
    }
}
