/*
 * Applies the SlabFamily rules to ordinary slab blocks. It decides which states count as a lone
 * slab, whether a placement click lands in the empty half, and how a lone slab and the slab being
 * placed pair up into the Halves record that a mixed block stores. A pair always splits along the
 * Y axis, with the lower slab as the first half. Every stored half goes through MixedSlabs.dry.
 */
package dev.zalvenex.offgrid.slab;

import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.SlabType;

import org.jetbrains.annotations.Nullable;

/**
 * Slab family for ordinary horizontal slabs: a single bottom slab and a single top slab combine into one block split
 * along the vertical axis.
 */
public final class HorizontalSlabs implements SlabFamily {

    @Override
    public boolean isSingle(BlockState state) {
        // A state counts as single when its block is a slab, it has the slab type property, and
        // that type is not double.
        return state.getBlock() instanceof SlabBlock && state.hasProperty(SlabBlock.TYPE)
                && state.getValue(SlabBlock.TYPE) != SlabType.DOUBLE;
    }

    @Override
    public boolean isMember(Block block) {
        return block instanceof SlabBlock;
    }

    @Override
    public boolean entersEmptyHalf(BlockState existing, BlockPlaceContext context) {
        // When replacingClickedOnBlock is false, the click is accepted without checking its face or height.
        if (!context.replacingClickedOnBlock()) {
            return true;
        }
        // Gives the hit height inside the block. For example, a hit at y 64.7 on a block at y 64
        // gives 0.7, which is above the 0.5 midline.
        boolean upperHalf = context.getClickLocation().y - context.getClickedPos().getY() > 0.5;
        Direction face = context.getClickedFace();
        // A bottom slab accepts the new half through its top face, or through a side face clicked
        // above the midline. A top slab mirrors this with the bottom face and a side face clicked
        // below the midline.
        if (existing.getValue(SlabBlock.TYPE) == SlabType.BOTTOM) {
            return face == Direction.UP || (upperHalf && face.getAxis().isHorizontal());
        }
        return face == Direction.DOWN || (!upperHalf && face.getAxis().isHorizontal());
    }

    @Override
    public SlabFamily.@Nullable Halves combine(BlockState existing, BlockState placing) {
        // The placed block is first resolved to its parent. If the existing state is not a single
        // slab, or the parent is not a slab, there is no pair and the method returns null.
        Block parent = MixedSlabs.parentOf(placing.getBlock());
        if (!isSingle(existing) || !(parent instanceof SlabBlock)) {
            return null;
        }
        // When the placed block is not the parent itself, the parent's default state stands in for
        // it.
        BlockState slab = placing.getBlock() == parent ? placing : parent.defaultBlockState();
        // The existing slab keeps its side. A bottom slab becomes the first half and the new slab
        // is forced to top. Otherwise the new slab becomes the bottom, first half.
        if (existing.getValue(SlabBlock.TYPE) == SlabType.BOTTOM) {
            return new SlabFamily.Halves(
                    MixedSlabs.dry(existing),
                    MixedSlabs.dry(slab.setValue(SlabBlock.TYPE, SlabType.TOP)),
                    Direction.Axis.Y
            );
        }
        return new SlabFamily.Halves(
                MixedSlabs.dry(slab.setValue(SlabBlock.TYPE, SlabType.BOTTOM)),
                MixedSlabs.dry(existing),
                Direction.Axis.Y
        );
    }

    @Override
    public boolean keepsShape(BlockState candidate, BlockState original) {
        // A candidate keeps the shape only while it is still a single slab on the same side as the
        // original.
        return isSingle(candidate)
                && candidate.getValue(SlabBlock.TYPE) == original.getValue(SlabBlock.TYPE);
    }

    @Override
    public Direction side(BlockState single) {
        // A bottom slab maps to the down direction and a top slab maps to the up direction.
        return single.getValue(SlabBlock.TYPE) == SlabType.BOTTOM ? Direction.DOWN
                : Direction.UP;
    }

    @Override
    public BlockState doubled(BlockState single) {
        // Returns the double form of the slab, passed through the same dry step as the stored
        // halves.
        return MixedSlabs.dry(single.setValue(SlabBlock.TYPE, SlabType.DOUBLE));
    }
}
