package dev.zalvenex.offgrid.world;

import org.jetbrains.annotations.Nullable;

/**
 * Implemented on block entities so they can refer to the overlay they belong to.
 */
public interface OverlayBlockEntity {
    /**
     * Null until an overlay has been set.
     */
    @Nullable
    Overlay offgrid$getOverlay();

    void offgrid$setOverlay(@Nullable Overlay overlay);
}
