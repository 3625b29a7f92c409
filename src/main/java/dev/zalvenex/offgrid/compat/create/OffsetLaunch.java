/*
 * Lets an implementer receive an offset, which may be null.
 */
package dev.zalvenex.offgrid.compat.create;

import net.minecraft.class_243;

import org.jetbrains.annotations.Nullable;

public interface OffsetLaunch {
    void offgrid$setOffset(@Nullable class_243 offset);
}
