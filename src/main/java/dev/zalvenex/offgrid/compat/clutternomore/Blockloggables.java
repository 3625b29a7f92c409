/*
 * Tests block states by block class: VerticalSlabBlock and StepBlock both count as blockloggable,
 * while only StepBlock counts as stepped.
 */
package dev.zalvenex.offgrid.compat.clutternomore;

import dev.zalvenex.clutternomore.block.StepBlock;
import dev.zalvenex.clutternomore.block.VerticalSlabBlock;

import net.minecraft.world.level.block.state.BlockState;

public final class Blockloggables {
    private Blockloggables() {
    }

    public static boolean isBlockloggable(BlockState state) {
        return state.getBlock() instanceof VerticalSlabBlock || state.getBlock() instanceof StepBlock;
    }

    public static boolean isStepped(BlockState state) {
        return state.getBlock() instanceof StepBlock;
    }
}
