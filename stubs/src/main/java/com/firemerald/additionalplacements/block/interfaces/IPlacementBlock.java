// Stand-in for Additional Placements' IPlacementBlock: a block that has extra placements (such as vertical slabs).
package com.firemerald.additionalplacements.block.interfaces;

import net.minecraft.world.level.block.Block;

public interface IPlacementBlock<T extends Block> {
    boolean additionalplacements$hasAdditionalStates();
}
