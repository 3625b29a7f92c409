// Stand-in for Minecraft's FlowingFluid: a fluid with a source form and a flowing form of levels 1 to 8.
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public abstract class FlowingFluid extends Fluid {
    public abstract Fluid getFlowing();

    public abstract Fluid getSource();

    public abstract Block legacyBlock();

    public FluidState getSource(boolean falling) {
        return new FluidState(getSource(), 8, falling);
    }

    public FluidState getFlowing(int amount, boolean falling) {
        return new FluidState(getFlowing(), amount, falling);
    }

    /** The liquid block of a fluid state: level 0 for a source, 8 - amount when flowing, plus 8 when falling. */
    BlockState createLegacyBlock(FluidState state) {
        int level = state.isSource() ? 0 : 8 - Math.min(state.getAmount(), 8) + (state.isFalling() ? 8 : 0);
        return legacyBlock().defaultBlockState().setValue(net.minecraft.world.level.block.LiquidBlock.LEVEL, Math.min(level, 15));
    }
}
