/*
 * Lets an entity expose its carried cells, convert points between world and local space, and keep
 * the last ray hit; carried cells and last hit may be null.
 */
package dev.zalvenex.offgrid.compat.create;

import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

public interface ContraptionCarrier {
    @Nullable
    CarriedCells offgrid$getCarried();

    Vec3 offgrid$toGlobal(Vec3 local);

    Vec3 offgrid$toLocal(Vec3 global);

    @Nullable
    BlockHitResult offgrid$getLastHit();

    void offgrid$setLastHit(@Nullable BlockHitResult hit);
}
