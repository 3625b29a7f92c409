/*
 * Lets an implementer receive an offset, which may be null.
 */
package dev.zalvenex.offgrid.compat.create;

import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public interface OffsetLaunch {
    void offgrid$setOffset(@Nullable Vec3 offset);
}
