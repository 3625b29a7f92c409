// Stand-in for Minecraft's Fluids: empty, water and flowing water.
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class Fluids {
    public static final Fluid EMPTY = Registry.register(BuiltInRegistries.FLUID, "empty", new Fluid() {
        private final FluidState state = new FluidState(this, 0, false);

        @Override
        public FluidState defaultFluidState() {
            return this.state;
        }
    });
    public static final FlowingFluid FLOWING_WATER = Registry.register(BuiltInRegistries.FLUID, "flowing_water", new Water(false));
    public static final FlowingFluid WATER = Registry.register(BuiltInRegistries.FLUID, "water", new Water(true));

    private Fluids() {
    }

    private static final class Water extends FlowingFluid {
        private final boolean source;

        Water(boolean source) {
            this.source = source;
        }

        @Override public Fluid getFlowing() { return FLOWING_WATER; }
        @Override public Fluid getSource() { return WATER; }
        @Override public Block legacyBlock() { return Blocks.WATER; }

        /**
         * Each call returns a new state, where the game hands back one shared instance; the copies
         * still compare equal through FluidState.equals.
         */
        @Override
        public FluidState defaultFluidState() {
            return new FluidState(this, this.source ? 8 : 7, false);
        }

        @Override
        public boolean isSame(Fluid other) {
            return other == WATER || other == FLOWING_WATER;
        }
    }
}
