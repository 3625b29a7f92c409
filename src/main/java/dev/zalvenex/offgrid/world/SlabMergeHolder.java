/*
 * Exposes a map from a cell position to the merged slab state stored for it.
 */
package dev.zalvenex.offgrid.world;

import java.util.Map;

import net.minecraft.class_2338;
import net.minecraft.class_2680;

/**
 * Merged slab states, keyed by the cell they belong to.
 */
public interface SlabMergeHolder {
    Map<class_2338, class_2680> offgrid$getSlabMerges();
}
