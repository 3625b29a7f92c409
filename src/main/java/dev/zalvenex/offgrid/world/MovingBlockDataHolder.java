/*
 * Lets a block entity hold captured MovingBlockData, where setting null clears it, along with a
 * map from assembled overlays to block entities.
 */
package dev.zalvenex.offgrid.world;

import java.util.Map;

import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

public interface MovingBlockDataHolder {
    @Nullable
    MovingBlockData offgrid$getMovingBlockData();

    void offgrid$setMovingBlockData(@Nullable MovingBlockData data);

    Map<AssembledCell.AssembledOverlay, BlockEntity> offgrid$getRenderedEntities();
}
