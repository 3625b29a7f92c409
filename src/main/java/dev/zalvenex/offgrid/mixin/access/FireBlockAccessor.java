/*
 * Exposes FireBlock's getBurnOdds as offgrid$getBurnOdds, returning its int result for a given
 * state.
 */
package dev.zalvenex.offgrid.mixin.access;

import net.minecraft.world.level.block.FireBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(FireBlock.class)
public interface FireBlockAccessor {
    @Invoker("getBurnOdds")
    int offgrid$getBurnOdds(BlockState state);
}
