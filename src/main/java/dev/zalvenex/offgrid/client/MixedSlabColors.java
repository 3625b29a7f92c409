/*
 * Supplies the tint colour for a mixed slab by forwarding to the colour handler of the half that
 * the tint index belongs to. Indices from 16 up address the second half: 17 becomes index 1 on
 * that half, while 3 stays index 3 on the first. -1, meaning no tint, is returned without a world,
 * a position, a non-negative index or a half.
 */
package dev.zalvenex.offgrid.client;

import dev.zalvenex.offgrid.slab.MixedSlabs;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.client.Minecraft;

import org.jetbrains.annotations.Nullable;

public final class MixedSlabColors {
    public static final int LAYERS = 16;
    public static final int SECOND_TINT_OFFSET = LAYERS;

    private MixedSlabColors() {
    }

    public static int getColor(BlockState state, @Nullable BlockAndTintGetter world, @Nullable BlockPos pos, int tintIndex) {
        if (tintIndex < 0 || world == null || pos == null) return -1;

        boolean second = tintIndex >= SECOND_TINT_OFFSET;
        BlockState half = MixedSlabs.half(world, pos, second);
        if (half == null) return -1;

        // A lambda can't assign a local variable, so the colour passes through this holder. It
        // stays -1 unless viewingHalf runs the callback.
        AtomicInteger color = new AtomicInteger(-1);
        MixedSlabs.viewingHalf(world, pos, half, MixedSlabs.halfEntity(world, pos, second), () -> color.set(
                Minecraft.getInstance().getBlockColors().getColor(half, world, pos, second ? tintIndex - SECOND_TINT_OFFSET : tintIndex)
        ));
        return color.get();
    }
}
