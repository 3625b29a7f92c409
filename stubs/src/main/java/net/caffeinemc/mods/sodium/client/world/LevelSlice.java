// Stand-in for Sodium's LevelSlice: the copy of a client level's blocks and block entities around a section that
// Sodium builds the section's geometry from.
package net.caffeinemc.mods.sodium.client.world;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.material.FluidState;

import org.jetbrains.annotations.Nullable;

public final class LevelSlice implements BlockAndTintGetter {
    /** How far around the section the copy reaches. */
    private static final int MARGIN = 2;
    private static final int SIZE = 16 + 2 * MARGIN;
    private final ClientLevel level;
    private final BlockPos from;
    private final BlockState[] states = new BlockState[SIZE * SIZE * SIZE];
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();

    /** Copies the level around the section whose lowest corner is the origin. */
    public LevelSlice(ClientLevel level, BlockPos origin) {
        this.level = level;
        this.from = origin.offset(-MARGIN, -MARGIN, -MARGIN);
        for (BlockPos pos : BlockPos.betweenClosed(this.from, this.from.offset(SIZE - 1, SIZE - 1, SIZE - 1))) {
            BlockState state = level.getBlockState(pos);
            this.states[index(pos.getX(), pos.getY(), pos.getZ())] = state;
            if (state.hasBlockEntity() && level.getBlockEntity(pos) instanceof BlockEntity blockEntity) this.blockEntities.put(pos.immutable(), blockEntity);
        }
    }

    private int index(int x, int y, int z) {
        int dx = x - this.from.getX(), dy = y - this.from.getY(), dz = z - this.from.getZ();
        if (dx < 0 || dy < 0 || dz < 0 || dx >= SIZE || dy >= SIZE || dz >= SIZE) return -1;
        return (dy * SIZE + dz) * SIZE + dx;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        int index = index(pos.getX(), pos.getY(), pos.getZ());
        return index < 0 ? Blocks.AIR.defaultBlockState() : this.states[index];
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    @Override
    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        return getBlockEntity(pos.getX(), pos.getY(), pos.getZ());
    }

    @Nullable
    public BlockEntity getBlockEntity(int x, int y, int z) {
        return this.blockEntities.get(new BlockPos(x, y, z));
    }

    /** Fabric API's lookup of the render data of the block entity there. */
    @Nullable
    public Object getBlockEntityRenderData(BlockPos pos) {
        BlockEntity blockEntity = getBlockEntity(pos);
        return blockEntity == null ? null : blockEntity.getRenderData();
    }

    @Override
    public LevelLightEngine getLightEngine() {
        return this.level.getLightEngine();
    }

    @Override
    public int getHeight() {
        return this.level.getHeight();
    }

    @Override
    public int getMinBuildHeight() {
        return this.level.getMinBuildHeight();
    }
}
