// Stand-in for Moonlight's AdditionalItemPlacement: an extra way an item places a block, with its own placement state.
package net.mehvahdjukaar.moonlight.api.item.additional_placements;

import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class AdditionalItemPlacement {
    private final Block placement;

    public AdditionalItemPlacement(Block placement) {
        this.placement = placement;
    }

    @Nullable
    public BlockState overrideGetPlacementState(BlockPlaceContext context) {
        return this.placement.getStateForPlacement(context);
    }
}
