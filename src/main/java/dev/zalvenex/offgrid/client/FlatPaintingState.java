/*
 * Lets a painting store and report which direction its top edge faces.
 */
package dev.zalvenex.offgrid.client;

import net.minecraft.class_2350;

public interface FlatPaintingState {
    class_2350 offgrid$getTop();

    void offgrid$setTop(class_2350 top);
}
