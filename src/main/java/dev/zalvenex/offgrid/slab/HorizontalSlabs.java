/*
 * Applies the SlabFamily rules to ordinary slab blocks. It decides which states count as a lone
 * slab, whether a placement click lands in the empty half, and how a lone slab and the slab being
 * placed pair up into the Halves record that a mixed block stores. A pair always splits along the
 * Y axis, with the lower slab as the first half. Every stored half goes through MixedSlabs.dry.
 */
package dev.zalvenex.offgrid.slab;

import net.minecraft.class_1750;
import net.minecraft.class_2248;
import net.minecraft.class_2350;
import net.minecraft.class_2482;
import net.minecraft.class_2680;
import net.minecraft.class_2771;

import org.jetbrains.annotations.Nullable;

/**
 * Slab family for ordinary horizontal slabs: a single bottom slab and a single top slab combine into one block split
 * along the vertical axis.
 */
public final class HorizontalSlabs implements SlabFamily {

    @Override
    public boolean isSingle(class_2680 state) {
        // A state counts as single when its block is a slab, it has the slab type property, and
        // that type is not double.
        return state.method_26204() instanceof class_2482 && state.method_28498(class_2482.field_11501)
                && state.method_11654(class_2482.field_11501) != class_2771.field_12682;
    }

    @Override
    public boolean isMember(class_2248 block) {
        return block instanceof class_2482;
    }

    @Override
    public boolean entersEmptyHalf(class_2680 existing, class_1750 context) {
        // When method_7717 is false, the click is accepted without checking its face or height.
        if (!context.method_7717()) {
            return true;
        }
        // Gives the hit height inside the block. For example, a hit at y 64.7 on a block at y 64
        // gives 0.7, which is above the 0.5 midline.
        boolean upperHalf = context.method_17698().field_1351 - context.method_8037().method_10264() > 0.5;
        class_2350 face = context.method_8038();
        // A bottom slab accepts the new half through its top face, or through a side face clicked
        // above the midline. A top slab mirrors this with the bottom face and a side face clicked
        // below the midline.
        if (existing.method_11654(class_2482.field_11501) == class_2771.field_12681) {
            return face == class_2350.field_11036 || (upperHalf && face.method_10166().method_10179());
        }
        return face == class_2350.field_11033 || (!upperHalf && face.method_10166().method_10179());
    }

    @Override
    public SlabFamily.@Nullable Halves combine(class_2680 existing, class_2680 placing) {
        // The placed block is first resolved to its parent. If the existing state is not a single
        // slab, or the parent is not a slab, there is no pair and the method returns null.
        class_2248 parent = MixedSlabs.parentOf(placing.method_26204());
        if (!isSingle(existing) || !(parent instanceof class_2482)) {
            return null;
        }
        // When the placed block is not the parent itself, the parent's default state stands in for
        // it.
        class_2680 slab = placing.method_26204() == parent ? placing : parent.method_9564();
        // The existing slab keeps its side. A bottom slab becomes the first half and the new slab
        // is forced to top. Otherwise the new slab becomes the bottom, first half.
        if (existing.method_11654(class_2482.field_11501) == class_2771.field_12681) {
            return new SlabFamily.Halves(
                    MixedSlabs.dry(existing),
                    MixedSlabs.dry(slab.method_11657(class_2482.field_11501, class_2771.field_12679)),
                    class_2350.class_2351.field_11052
            );
        }
        return new SlabFamily.Halves(
                MixedSlabs.dry(slab.method_11657(class_2482.field_11501, class_2771.field_12681)),
                MixedSlabs.dry(existing),
                class_2350.class_2351.field_11052
        );
    }

    @Override
    public boolean keepsShape(class_2680 candidate, class_2680 original) {
        // A candidate keeps the shape only while it is still a single slab on the same side as the
        // original.
        return isSingle(candidate)
                && candidate.method_11654(class_2482.field_11501) == original.method_11654(class_2482.field_11501);
    }

    @Override
    public class_2350 side(class_2680 single) {
        // A bottom slab maps to the down direction and a top slab maps to the up direction.
        return single.method_11654(class_2482.field_11501) == class_2771.field_12681 ? class_2350.field_11033
                : class_2350.field_11036;
    }

    @Override
    public class_2680 doubled(class_2680 single) {
        // Returns the double form of the slab, passed through the same dry step as the stored
        // halves.
        return MixedSlabs.dry(single.method_11657(class_2482.field_11501, class_2771.field_12682));
    }
}
