/*
 * Printer hooks: a busy flag, the offset to apply at a position, and a flag that reports whether
 * an overlay was printed.
 */
package dev.zalvenex.offgrid.compat.create;

import net.minecraft.class_2338;
import net.minecraft.class_243;

import org.jetbrains.annotations.Nullable;

public interface OverlayPrinter {
    void offgrid$setBusy(boolean busy);

    @Nullable
    class_243 offgrid$offsetAt(class_2338 pos);

    /**
     * Whether an overlay was placed since the last check.
     */
    boolean offgrid$takePrintedOverlay();
}
