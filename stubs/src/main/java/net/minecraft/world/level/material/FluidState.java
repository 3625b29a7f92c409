// Stand-in for Minecraft's FluidState: a fluid type with its amount, and whether it is falling.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class FluidState {
    private final Fluid type;
    private final int amount;
    private final boolean falling;

    public FluidState(Fluid type, int amount, boolean falling) {
        this.type = type;
        this.amount = amount;
        this.falling = falling;
    }

    public Fluid getType() { return this.type; }
    public int getAmount() { return this.amount; }
    public boolean isFalling() { return this.falling; }

    public boolean isEmpty() {
        return this.type == Fluids.EMPTY;
    }

    public boolean isSource() {
        return !isEmpty() && this.type instanceof FlowingFluid flowing && flowing.getSource() == this.type;
    }

    public boolean is(Fluid fluid) {
        return this.type == fluid;
    }

    public boolean is(TagKey<Fluid> tag) {
        return this.type.builtInRegistryHolder().is(tag);
    }

    public BlockState createLegacyBlock() {
        return this.type instanceof FlowingFluid flowing ? flowing.createLegacyBlock(this) : Blocks.AIR.defaultBlockState();
    }

    /**
     * States are built anew rather than shared, so they compare by type, amount and falling; the
     * game's fluid states are interned and compare by identity.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof FluidState f && f.type == this.type && f.amount == this.amount && f.falling == this.falling;
    }

    @Override
    public int hashCode() {
        return (this.type.hashCode() * 31 + this.amount) * 2 + (this.falling ? 1 : 0);
    }

    @Override
    public String toString() {
        return this.type + "{amount=" + this.amount + (this.falling ? ", falling" : "") + "}";
    }
}
