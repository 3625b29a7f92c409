// Stand-in for Moonlight's AdditionalItemPlacement: an extra way an item places a block, with its own placement state;
// the item places it through a block item of its own for the block, whose placement state is this one's.
package net.mehvahdjukaar.moonlight.api.item.additional_placements;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class AdditionalItemPlacement {
    private final Block placement;
    final BlockItem placer;

    public AdditionalItemPlacement(Block placement) {
        this.placement = placement;
        this.placer = new BlockItem(placement, new Item.Properties()) {
            @Override
            @Nullable
            protected BlockState getPlacementState(BlockPlaceContext context) {
                BlockState state = overrideGetPlacementState(context);
                return state != null && canPlace(context, state) ? state : null;
            }
        };
    }

    @Nullable
    public BlockState overrideGetPlacementState(BlockPlaceContext context) {
        return this.placement.getStateForPlacement(context);
    }

    /** The item used on a block places the block there, as a block item would. */
    public InteractionResult overrideUseOn(UseOnContext context) {
        return this.placer.place(new BlockPlaceContext(context));
    }
}
