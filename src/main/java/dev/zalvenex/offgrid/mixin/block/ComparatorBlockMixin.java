/*
 * Raises a comparator's analog input with readings from Signals.analogOutput. It reads the block
 * in the facing direction and, when that block conducts, the block one step further. The result is
 * the largest of the original and these readings, so it is never lower than the original.
 */
package dev.zalvenex.offgrid.mixin.block;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import dev.zalvenex.offgrid.world.Signals;

import net.minecraft.class_1937;
import net.minecraft.class_2286;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_2286.class)
public abstract class ComparatorBlockMixin {
    @ModifyReturnValue(method = "method_9991", at = @At("RETURN"))
    private int offgrid$overlayAnalogOutput(int original, class_1937 level, class_2338 pos, class_2680 state) {
        // 15 is the top redstone strength, so a full reading needs no extra lookups.
        if (original >= 15) return original;

        class_2350 facing = state.method_11654(class_2286.field_11177);
        class_2338 input = pos.method_10093(facing);
        int best = Math.max(original, Signals.analogOutput(level, input));

        // A conducting block in front lets the comparator also read the block behind it.
        if (best < 15 && level.method_8320(input).method_26212(level, input)) {
            // For example, an original of 3, a front reading of 0 and a reading of 9 behind a
            // conducting block returns 9.
            best = Math.max(best, Signals.analogOutput(level, input.method_10093(facing)));
        }

        return best;
    }
}
