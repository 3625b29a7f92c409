/*
 * Lets a painting store and report which direction its top edge faces.
 */
package dev.zalvenex.offgrid.client;

import net.minecraft.core.Direction;

public interface FlatPaintingState {
    Direction offgrid$getTop();

    void offgrid$setTop(Direction top);
}
