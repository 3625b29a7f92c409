/*
 * Printer hooks: a busy flag, the offset to apply at a position, and a flag that reports whether
 * an overlay was printed.
 */
package dev.zalvenex.offgrid.compat.create;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public interface OverlayPrinter {
    void offgrid$setBusy(boolean busy);

    @Nullable
    Vec3 offgrid$offsetAt(BlockPos pos);

    /**
     * Whether an overlay was placed since the last check.
     */
    boolean offgrid$takePrintedOverlay();
}
