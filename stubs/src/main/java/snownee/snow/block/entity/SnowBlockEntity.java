// Stand-in for Snow Real Magic's SnowBlockEntity: the block a snowy variant covers, and the snow's layers; its render
// data for the client's section builder is the covered block, sent to the clients when the snow covers it.
package snownee.snow.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

import snownee.snow.SnowRealMagic;

public class SnowBlockEntity extends BlockEntity {
    @Nullable
    private BlockState raw;
    private int layers;

    public SnowBlockEntity(BlockPos pos, BlockState state) {
        super(SnowRealMagic.BLOCK_ENTITY, pos, state);
    }

    public void cover(BlockState raw, int layers) {
        this.raw = raw;
        this.layers = layers;
        setChanged();
        if (this.level != null) this.level.sendBlockUpdated(this.worldPosition, getBlockState(), getBlockState(), 3);
    }

    @Nullable
    public BlockState getRaw() {
        return this.raw;
    }

    public int getLayers() {
        return this.layers;
    }

    @Override
    @Nullable
    public Object getRenderData() {
        return this.raw == null ? null : new RenderData(this.raw, this.layers);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveCustomOnly(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        if (this.raw != null) tag.put("Raw", NbtUtils.writeBlockState(this.raw));
        tag.putInt("Layers", this.layers);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        this.raw = tag.contains("Raw") ? NbtUtils.readBlockState(BuiltInRegistries.BLOCK, tag.getCompound("Raw")) : null;
        this.layers = tag.getInt("Layers");
    }
}
