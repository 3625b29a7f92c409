/*
 * Supplies the tint colour for a mixed slab by forwarding to the colour handler of the half that
 * the tint index belongs to. Indices from 16 up address the second half: 17 becomes index 1 on
 * that half, while 3 stays index 3 on the first. -1, meaning no tint, is returned without a world,
 * a position, a non-negative index or a half.
 */
package dev.zalvenex.offgrid.client;

import dev.zalvenex.offgrid.slab.MixedSlabs;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.class_1920;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_310;

import org.jetbrains.annotations.Nullable;

public final class MixedSlabColors {
    public static final int LAYERS = 16;
    public static final int SECOND_TINT_OFFSET = LAYERS;

    private MixedSlabColors() {
    }

    public static int getColor(class_2680 state, @Nullable class_1920 world, @Nullable class_2338 pos, int tintIndex) {
        if (tintIndex < 0 || world == null || pos == null) return -1;

        boolean second = tintIndex >= SECOND_TINT_OFFSET;
        class_2680 half = MixedSlabs.half(world, pos, second);
        if (half == null) return -1;

        // A lambda can't assign a local variable, so the colour passes through this holder. It
        // stays -1 unless viewingHalf runs the callback.
        AtomicInteger color = new AtomicInteger(-1);
        MixedSlabs.viewingHalf(world, pos, half, MixedSlabs.halfEntity(world, pos, second), () -> color.set(
                class_310.method_1551().method_1505().method_1697(half, world, pos, second ? tintIndex - SECOND_TINT_OFFSET : tintIndex)
        ));
        return color.get();
    }
}
