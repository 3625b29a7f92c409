/*
 * Picks which half of a mixed slab a breaking crack is drawn on and returns that half's state. It
 * returns the given state when the block isn't a mixed slab, there's no player, or the half is
 * missing.
 */
package dev.zalvenex.offgrid.client;

import dev.zalvenex.offgrid.slab.MixedSlabBlock;
import dev.zalvenex.offgrid.slab.MixedSlabs;

import net.minecraft.class_1922;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3965;

public final class MixedSlabCracks {
    private MixedSlabCracks() {
    }

    public static class_2680 half(class_2680 state, class_1922 world, class_2338 pos) {
        if (!(state.method_26204() instanceof MixedSlabBlock)) return state;

        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) return state;

        boolean second;
        // When the crosshair hit lies on this block, the hit decides the half; otherwise
        // MixedSlabs.targetsSecond decides from the player.
        if (client.field_1765 instanceof class_3965 hit && hit.method_17777().equals(pos)) {
            second = MixedSlabs.targetsSecond(hit, pos, (class_2350.class_2351) state.method_11654(MixedSlabBlock.AXIS));
        } else {
            second = MixedSlabs.targetsSecond(client.field_1724, pos, (class_2350.class_2351) state.method_11654(MixedSlabBlock.AXIS));
        }

        class_2680 half = MixedSlabs.half(world, pos, second);
        return half == null ? state : half;
    }
}
