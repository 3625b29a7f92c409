/*
 * Adapts Snow Real Magic's snow-variant blocks to Offgrid's Cover interface, answering each query
 * by casting the state's block to SnowVariant and asking that block directly.
 */
package dev.zalvenex.offgrid.fabric.compat.snowrealmagic;

import dev.zalvenex.offgrid.world.Covers;

import net.minecraft.class_1922;
import net.minecraft.class_2338;
import net.minecraft.class_2680;

import org.jetbrains.annotations.Nullable;

import snownee.snow.block.SnowVariant;

/**
 * Snow Real Magic snow-variant block -- its raw baseline and height count are delegated to the variant itself. */
public final class SnowRealMagicCover implements Covers.Cover {

    @Override
    public boolean covers(class_2680 state) {
        // Both checks must pass; raw and layers cast without testing the type, so they may only be
        // called for states this method accepted.
        return state.method_26204() instanceof SnowVariant && state.method_31709();
    }

    @Override
    public @Nullable class_2680 raw(class_1922 getter, class_2338 pos, class_2680 state) {
        return ((SnowVariant) state.method_26204()).srm$getRaw(state, getter, pos);
    }

    @Override
    public int layers(class_1922 getter, class_2338 pos, class_2680 state) {
        return ((SnowVariant) state.method_26204()).srm$layers(state, getter, pos);
    }
}
