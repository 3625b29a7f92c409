/*
 * Teaches the mixed-slab logic how VerticalSlabBlock states pair up. A single slab is identified
 * by its FACING side, and a second slab placed into the empty half is turned to face the opposite
 * side. The two halves are returned ordered by the axis direction of the existing slab's side.
 */
package dev.zalvenex.offgrid.compat.clutternomore;

import dev.zalvenex.clutternomore.block.VerticalSlabBlock;
import dev.zalvenex.offgrid.slab.MixedSlabs;
import dev.zalvenex.offgrid.slab.SlabFamily;

import net.minecraft.class_1750;
import net.minecraft.class_2248;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2769;

import org.jetbrains.annotations.Nullable;

public final class VerticalSlabs implements SlabFamily {
    @Override
    public boolean isSingle(class_2680 state) {
        // A slab counts as single only when it is a VerticalSlabBlock, method_31709 is false, and
        // DOUBLE is false.
        return state.method_26204() instanceof VerticalSlabBlock
                && !state.method_31709()
                && !state.method_11654(VerticalSlabBlock.DOUBLE);
    }

    @Override
    public boolean isMember(class_2248 block) {
        return block instanceof VerticalSlabBlock;
    }

    @Override
    public boolean entersEmptyHalf(class_2680 existing, class_1750 context) {
        // Returns true at once when method_7717 is false, skipping the hit-position test.
        if (!context.method_7717()) {
            return true;
        }

        // x and z are the hit point's fraction inside the block; for example, a hit at x 10.3 in
        // block x 10 gives 0.3.
        double x = context.method_17698().field_1352 - (double) context.method_8037().method_10263();
        double z = context.method_17698().field_1350 - (double) context.method_8037().method_10260();

        // The test checks which half of the block was clicked, relative to the existing slab's
        // FACING. For example, with field_11043 a hit at z fraction 0.7 returns true and 0.3
        // returns false. Directions outside the four listed sides return false.
        return switch (existing.method_11654(VerticalSlabBlock.FACING)) {
            case field_11043 -> z >= 0.5;
            case field_11034 -> x <= 0.5;
            case field_11035 -> z <= 0.5;
            case field_11039 -> x >= 0.5;
            default -> false;
        };
    }

    @Override
    @Nullable
    public SlabFamily.Halves combine(class_2680 existing, class_2680 placing) {
        // Returns null unless the existing slab is single and the placed block is also a vertical
        // slab.
        if (!isSingle(existing) || !(placing.method_26204() instanceof VerticalSlabBlock)) {
            return null;
        }

        class_2350 side = existing.method_11654(VerticalSlabBlock.FACING);
        class_2680 kept = MixedSlabs.dry(existing);
        // The added half always faces opposite the existing side and is forced to be undoubled, so
        // the two halves fill the block between them.
        class_2680 added = MixedSlabs.dry(placing
                .method_11657(VerticalSlabBlock.FACING, side.method_10153())
                .method_11657(VerticalSlabBlock.DOUBLE, false));
        // When the existing side's axis direction is field_11060 the kept half comes first,
        // otherwise the added half does. Both orderings share the side's axis.
        boolean keptFirst = side.method_10171() == class_2350.class_2352.field_11060;

        return keptFirst
                ? new SlabFamily.Halves(kept, added, side.method_10166())
                : new SlabFamily.Halves(added, kept, side.method_10166());
    }

    @Override
    public boolean keepsShape(class_2680 candidate, class_2680 original) {
        // The candidate must be single and face the same way as the original; other properties are
        // not compared.
        return isSingle(candidate)
                && candidate.method_11654(VerticalSlabBlock.FACING) == original.method_11654(VerticalSlabBlock.FACING);
    }

    @Override
    public class_2350 side(class_2680 single) {
        return single.method_11654(VerticalSlabBlock.FACING);
    }

    @Override
    public class_2680 doubled(class_2680 single) {
        return MixedSlabs.dry(single.method_11657(VerticalSlabBlock.DOUBLE, true));
    }
}
