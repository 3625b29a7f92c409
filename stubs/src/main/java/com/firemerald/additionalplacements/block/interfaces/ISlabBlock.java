// Stand-in for Additional Placements' ISlabBlock: a slab that has a vertical form, placed against a side.
package com.firemerald.additionalplacements.block.interfaces;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

public interface ISlabBlock<T extends net.minecraft.world.level.block.Block> extends IPlacementBlock<T> {
    /** The state a slab placed against the side takes, from the slab's own state. */
    BlockState additionalplacements$forPlacing(Direction side, BlockState state);
}
