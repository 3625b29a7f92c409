// Stand-in for Minecraft's Fluid: a fluid type with its still state.
package net.minecraft.world.level.material;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;

public abstract class Fluid {
    public abstract FluidState defaultFluidState();

    public boolean isSame(Fluid other) {
        return other == this;
    }

    public Holder<Fluid> builtInRegistryHolder() {
        return BuiltInRegistries.FLUID.wrapAsHolder(this);
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.FLUID.getKey(this));
    }
}
