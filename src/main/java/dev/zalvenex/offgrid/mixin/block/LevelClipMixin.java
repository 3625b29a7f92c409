/*
 * Overrides class_1937's method_17745 for ray clips against a single block position.
 * Raycasts.clipBlock computes the block's own hit first, and that result is handed to
 * Raycasts.clip, whose answer is what the clip returns.
 */
package dev.zalvenex.offgrid.mixin.block;

import dev.zalvenex.offgrid.world.Raycasts;

import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3965;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;

@Mixin(class_1937.class)
public abstract class LevelClipMixin implements class_1922 {
    @Override
    public @Nullable class_3965 method_17745(class_243 from,
                                             class_243 to,
                                             class_2338 pos,
                                             class_265 shape,
                                             class_2680 state) {
        // A mixin's this has the mixin class's static type, so it is cast through Object to reach
        // the class_1937 instance.
        class_1937 level = (class_1937) (Object) this;
        return Raycasts.clip(level, from, to, pos,
                Raycasts.clipBlock(level, from, to, pos, shape, state));
    }
}
