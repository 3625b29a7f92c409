/*
 * Tests block states by block class: VerticalSlabBlock and StepBlock both count as blockloggable,
 * while only StepBlock counts as stepped.
 */
package dev.zalvenex.offgrid.compat.clutternomore;

import dev.zalvenex.clutternomore.block.StepBlock;
import dev.zalvenex.clutternomore.block.VerticalSlabBlock;

import net.minecraft.class_2680;

public final class Blockloggables {
    private Blockloggables() {
    }

    public static boolean isBlockloggable(class_2680 state) {
        return state.method_26204() instanceof VerticalSlabBlock || state.method_26204() instanceof StepBlock;
    }

    public static boolean isStepped(class_2680 state) {
        return state.method_26204() instanceof StepBlock;
    }
}
