// Stand-in for Create's LaunchedItem: a block a schematicannon fired, in flight for some ticks, then placed.
package com.simibubi.create.content.schematics.cannon;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public abstract class LaunchedItem {
    public int totalTicks;
    public int ticksRemaining;
    public BlockPos target;

    protected LaunchedItem() {
    }

    protected LaunchedItem(BlockPos start, BlockPos target) {
        this.target = target;
        this.totalTicks = this.ticksRemaining = 2 + (int) Math.sqrt(start.distSqr(target)) / 2;
    }

    /** One tick of flight; true once it has landed and been placed. */
    public boolean update(Level world) {
        if (this.ticksRemaining > 0) {
            this.ticksRemaining--;
            return false;
        }
        if (!world.isClientSide()) place(world);
        return true;
    }

    public CompoundTag serializeNBT(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("TotalTicks", this.totalTicks);
        tag.putInt("TicksLeft", this.ticksRemaining);
        tag.putLong("Target", this.target.asLong());
        return tag;
    }

    /** The launched item a tag holds; the stand-in's cannon launches only block states. */
    public static LaunchedItem fromNBT(CompoundTag nbt, HolderLookup.Provider registries) {
        // Create chooses a belt or entity item from the tag's keys, but here every tag is read as
        // a block state.
        LaunchedItem item = new ForBlockState();
        item.readNBT(nbt, registries);
        return item;
    }

    protected void readNBT(CompoundTag nbt, HolderLookup.Provider registries) {
        this.totalTicks = nbt.getInt("TotalTicks");
        this.ticksRemaining = nbt.getInt("TicksLeft");
        this.target = BlockPos.of(nbt.getLong("Target"));
    }

    abstract void place(Level world);

    public static class ForBlockState extends LaunchedItem {
        public BlockState state;
        @Nullable
        public CompoundTag data;

        ForBlockState() {
        }

        public ForBlockState(BlockPos start, BlockPos target, BlockState state, @Nullable CompoundTag data) {
            super(start, target);
            this.state = state;
            this.data = data;
        }

        @Override
        public CompoundTag serializeNBT(HolderLookup.Provider registries) {
            CompoundTag tag = super.serializeNBT(registries);
            tag.put("BlockState", NbtUtils.writeBlockState(this.state));
            if (this.data != null) tag.put("Data", this.data);
            return tag;
        }

        @Override
        protected void readNBT(CompoundTag nbt, HolderLookup.Provider registries) {
            super.readNBT(nbt, registries);
            this.state = NbtUtils.readBlockState(registries.lookupOrThrow(Registries.BLOCK), nbt.getCompound("BlockState"));
            this.data = nbt.contains("Data") ? nbt.getCompound("Data") : null;
        }

        @Override
        void place(Level world) {
            world.setBlock(this.target, this.state, Block.UPDATE_ALL);
            BlockEntity blockEntity = this.data == null ? null : world.getBlockEntity(this.target);
            if (blockEntity != null) blockEntity.loadWithComponents(this.data, world.registryAccess());
        }
    }
}
