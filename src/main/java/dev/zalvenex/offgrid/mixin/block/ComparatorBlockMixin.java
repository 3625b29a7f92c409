/*
 * Raises a comparator's analog input with readings from Signals.analogOutput. It reads the block
 * in the facing direction and, when that block conducts, the block one step further. The result is
 * the largest of the original and these readings, so it is never lower than the original.
 */
package dev.zalvenex.offgrid.mixin.block;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import dev.zalvenex.offgrid.world.Signals;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ComparatorBlock;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(ComparatorBlock.class)
public abstract class ComparatorBlockMixin {
    @ModifyReturnValue(method = "getInputSignal", at = @At("RETURN"))
    private int offgrid$overlayAnalogOutput(int original, Level level, BlockPos pos, BlockState state) {
        // 15 is the top redstone strength, so a full reading needs no extra lookups.
        if (original >= 15) return original;

        Direction facing = state.getValue(ComparatorBlock.FACING);
        BlockPos input = pos.relative(facing);
        int best = Math.max(original, Signals.analogOutput(level, input));

        // A conducting block in front lets the comparator also read the block behind it.
        if (best < 15 && level.getBlockState(input).isRedstoneConductor(level, input)) {
            // For example, an original of 3, a front reading of 0 and a reading of 9 behind a
            // conducting block returns 9.
            best = Math.max(best, Signals.analogOutput(level, input.relative(facing)));
        }

        return best;
    }
}
