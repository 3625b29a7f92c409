// Stand-in for Snow Real Magic's SnowBlockEntity: the block a snowy variant covers, and the snow's layers.
package snownee.snow.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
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
    }

    @Nullable
    public BlockState getRaw() {
        return this.raw;
    }

    public int getLayers() {
        return this.layers;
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
