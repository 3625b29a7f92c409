/*
 * Exposes a map from a cell position to the merged slab state stored for it.
 */
package dev.zalvenex.offgrid.world;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Merged slab states, keyed by the cell they belong to.
 */
public interface SlabMergeHolder {
    Map<BlockPos, BlockState> offgrid$getSlabMerges();
}
