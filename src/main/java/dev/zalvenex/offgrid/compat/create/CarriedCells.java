/*
 * Exposes the cells a carrier holds, keyed by local position, and their block entities, keyed by
 * overlay.
 */
package dev.zalvenex.offgrid.compat.create;

import dev.zalvenex.offgrid.world.AssembledCell;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;

public interface CarriedCells {
    Map<BlockPos, AssembledCell> offgrid$getCarriedCells();

    Map<AssembledCell.AssembledOverlay, BlockEntity> offgrid$getCarriedBlockEntities();
}
