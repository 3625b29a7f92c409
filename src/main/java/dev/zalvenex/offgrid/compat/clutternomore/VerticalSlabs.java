/*
 * Teaches the mixed-slab logic how VerticalSlabBlock states pair up. A single slab is identified
 * by its FACING side, and a second slab placed into the empty half is turned to face the opposite
 * side. The two halves are returned ordered by the axis direction of the existing slab's side.
 */
package dev.zalvenex.offgrid.compat.clutternomore;

import dev.zalvenex.clutternomore.block.VerticalSlabBlock;
import dev.zalvenex.offgrid.slab.MixedSlabs;
import dev.zalvenex.offgrid.slab.SlabFamily;

import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

import org.jetbrains.annotations.Nullable;

public final class VerticalSlabs implements SlabFamily {
    @Override
    public boolean isSingle(BlockState state) {
        // A slab counts as single only when it is a VerticalSlabBlock, hasBlockEntity is false, and
        // DOUBLE is false.
        return state.getBlock() instanceof VerticalSlabBlock
                && !state.hasBlockEntity()
                && !state.getValue(VerticalSlabBlock.DOUBLE);
    }

    @Override
    public boolean isMember(Block block) {
        return block instanceof VerticalSlabBlock;
    }

    @Override
    public boolean entersEmptyHalf(BlockState existing, BlockPlaceContext context) {
        // Returns true at once when replacingClickedOnBlock is false, skipping the hit-position test.
        if (!context.replacingClickedOnBlock()) {
            return true;
        }

        // x and z are the hit point's fraction inside the block; for example, a hit at x 10.3 in
        // block x 10 gives 0.3.
        double x = context.getClickLocation().x - context.getClickedPos().getX();
        double z = context.getClickLocation().z - context.getClickedPos().getZ();

        // The test checks which half of the block was clicked, relative to the existing slab's
        // FACING. For example, with NORTH a hit at z fraction 0.7 returns true and 0.3
        // returns false. Directions outside the four listed sides return false.
        return switch (existing.getValue(VerticalSlabBlock.FACING)) {
            case NORTH -> z >= 0.5;
            case EAST -> x <= 0.5;
            case SOUTH -> z <= 0.5;
            case WEST -> x >= 0.5;
            default -> false;
        };
    }

    @Override
    @Nullable
    public SlabFamily.Halves combine(BlockState existing, BlockState placing) {
        // Returns null unless the existing slab is single and the placed block is also a vertical
        // slab.
        if (!isSingle(existing) || !(placing.getBlock() instanceof VerticalSlabBlock)) {
            return null;
        }

        Direction side = existing.getValue(VerticalSlabBlock.FACING);
        BlockState kept = MixedSlabs.dry(existing);
        // The added half always faces opposite the existing side and is forced to be undoubled, so
        // the two halves fill the block between them.
        BlockState added = MixedSlabs.dry(placing
                .setValue(VerticalSlabBlock.FACING, side.getOpposite())
                .setValue(VerticalSlabBlock.DOUBLE, false));
        // When the existing side's axis direction is NEGATIVE the kept half comes first,
        // otherwise the added half does. Both orderings share the side's axis.
        boolean keptFirst = side.getAxisDirection() == Direction.AxisDirection.NEGATIVE;

        return keptFirst
                ? new SlabFamily.Halves(kept, added, side.getAxis())
                : new SlabFamily.Halves(added, kept, side.getAxis());
    }

    @Override
    public boolean keepsShape(BlockState candidate, BlockState original) {
        // The candidate must be single and face the same way as the original; other properties are
        // not compared.
        return isSingle(candidate)
                && candidate.getValue(VerticalSlabBlock.FACING) == original.getValue(VerticalSlabBlock.FACING);
    }

    @Override
    public Direction side(BlockState single) {
        return single.getValue(VerticalSlabBlock.FACING);
    }

    @Override
    public BlockState doubled(BlockState single) {
        return MixedSlabs.dry(single.setValue(VerticalSlabBlock.DOUBLE, true));
    }
}
