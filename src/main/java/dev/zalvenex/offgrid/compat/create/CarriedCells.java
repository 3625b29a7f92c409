/*
 * Exposes the cells a carrier holds, keyed by local position, and their block entities, keyed by
 * overlay.
 */
package dev.zalvenex.offgrid.compat.create;

import dev.zalvenex.offgrid.world.AssembledCell;

import java.util.Map;

import net.minecraft.class_2338;
import net.minecraft.class_2586;

public interface CarriedCells {
    Map<class_2338, AssembledCell> offgrid$getCarriedCells();

    Map<AssembledCell.AssembledOverlay, class_2586> offgrid$getCarriedBlockEntities();
}
