/*
 * Adapts Snow Real Magic's snow-variant blocks to Offgrid's Cover interface, answering each query
 * by casting the state's block to SnowVariant and asking that block directly.
 */
package dev.zalvenex.offgrid.fabric.compat.snowrealmagic;

import dev.zalvenex.offgrid.world.Covers;

import net.minecraft.world.level.BlockGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

import snownee.snow.block.SnowVariant;

/**
 * Snow Real Magic snow-variant block -- its raw baseline and height count are delegated to the variant itself. */
public final class SnowRealMagicCover implements Covers.Cover {

    @Override
    public boolean covers(BlockState state) {
        // Both checks must pass; raw and layers cast without testing the type, so they may only be
        // called for states this method accepted.
        return state.getBlock() instanceof SnowVariant && state.hasBlockEntity();
    }

    @Override
    public @Nullable BlockState raw(BlockGetter getter, BlockPos pos, BlockState state) {
        return ((SnowVariant) state.getBlock()).srm$getRaw(state, getter, pos);
    }

    @Override
    public int layers(BlockGetter getter, BlockPos pos, BlockState state) {
        return ((SnowVariant) state.getBlock()).srm$layers(state, getter, pos);
    }
}
