/*
 * A block hit result that also records which overlay in the cell was struck, as an index into the
 * cell's overlay list.
 */
package dev.zalvenex.offgrid.compat.create;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_3965;

public final class CarriedOverlayHit extends class_3965 {
    private final int index;

    public CarriedOverlayHit(class_243 location, class_2350 direction, class_2338 pos, int index) {
        // The hit is always created with the fourth constructor argument set to false.
        super(location, direction, pos, false);
        this.index = index;
    }

    public int getIndex() {
        return this.index;
    }
}
