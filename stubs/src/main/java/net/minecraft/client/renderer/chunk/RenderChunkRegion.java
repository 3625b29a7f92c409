// Stand-in for Minecraft's RenderChunkRegion: the view of a level that a section is compiled from. The stand-in reads
// the level itself rather than a copy of the sections around.
package net.minecraft.client.renderer.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.material.FluidState;

import org.jetbrains.annotations.Nullable;

public class RenderChunkRegion implements BlockAndTintGetter {
    protected final Level level;

    public RenderChunkRegion(Level level) {
        this.level = level;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return this.level.getBlockState(pos);
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    @Override
    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        return this.level.getBlockEntity(pos);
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
