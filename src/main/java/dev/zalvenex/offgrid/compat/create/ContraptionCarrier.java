/*
 * Lets an entity expose its carried cells, convert points between world and local space, and keep
 * the last ray hit; carried cells and last hit may be null.
 */
package dev.zalvenex.offgrid.compat.create;

import net.minecraft.class_243;
import net.minecraft.class_3965;

import org.jetbrains.annotations.Nullable;

public interface ContraptionCarrier {
    @Nullable
    CarriedCells offgrid$getCarried();

    class_243 offgrid$toGlobal(class_243 local);

    class_243 offgrid$toLocal(class_243 global);

    @Nullable
    class_3965 offgrid$getLastHit();

    void offgrid$setLastHit(@Nullable class_3965 hit);
}
