package dev.zalvenex.offgrid.slab;

import net.minecraft.class_1750;
import net.minecraft.class_2248;
import net.minecraft.class_2350;
import net.minecraft.class_2680;

import org.jetbrains.annotations.Nullable;

/** A family of single slab-like blocks whose halves can pair into a mixed slab. */
public interface SlabFamily {

    /** The two halves of a combined slot, and the axis they split along. */
    record Halves(class_2680 first, class_2680 second, class_2350.class_2351 axis) {}

    /** Whether a state is a single of this family. */
    boolean isSingle(class_2680 state);

    /** Whether a block belongs to the family's single form. */
    boolean isMember(class_2248 block);

    /** Whether a placement enters the existing single's empty half. */
    boolean entersEmptyHalf(class_2680 existing, class_1750 context);

    /** The halves an existing single and a placed block combine into, or {@code null} if they do not combine. */
    @Nullable Halves combine(class_2680 existing, class_2680 placed);

    /** Whether a rewritten state keeps the original single's shape. */
    boolean keepsShape(class_2680 candidate, class_2680 original);

    /** The side of its slot a single occupies. */
    class_2350 side(class_2680 state);

    /** The double form of a single. */
    class_2680 doubled(class_2680 state);
}
