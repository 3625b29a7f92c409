/*
 * Lets snow blocks act as a Covers.Cover: covers accepts a state whose block is a SnowVariant that
 * also has a block entity, and raw and layers pass the state, getter and position to that block's
 * srm$getRaw and srm$layers.
 */
package dev.zalvenex.offgrid.neoforge.compat.snowrealmagic;

import dev.zalvenex.offgrid.world.Covers;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

import snownee.snow.block.SnowVariant;

public class SnowRealMagicCover implements Covers.Cover {
    @Override
    public boolean covers(BlockState state) {
        return state.getBlock() instanceof SnowVariant && state.hasBlockEntity();
    }

    @Override
    public @Nullable BlockState raw(BlockGetter getter, BlockPos pos, BlockState state) {
        // The cast throws for any block that is not a SnowVariant, so only states that covers
        // accepted belong here.
        return ((SnowVariant) state.getBlock()).srm$getRaw(state, getter, pos);
    }

    @Override
    public int layers(BlockGetter getter, BlockPos pos, BlockState state) {
        return ((SnowVariant) state.getBlock()).srm$layers(state, getter, pos);
    }
}
