/*
 * A block hit result that also records which overlay inside the host cell a ray struck, so callers
 * can tell overlays apart when several share one block position.
 */
package dev.zalvenex.offgrid.world;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A raycast hit result that identifies which overlay a ray struck within a host cell.
 */
public final class OverlayHitResult extends BlockHitResult {
    /**
     * Identifies the struck overlay among those held by the host cell; the position passed to the
     * base type is the host cell, not the overlay.
     */
    private final int overlayId;

    /**
     * Constructs a hit result for an overlay within a host cell.
     *
     * @param location the exact location of the hit
     * @param direction the side of the overlay hit
     * @param host the block position of the host cell
     * @param overlayId the id of the hit overlay
     */
    public OverlayHitResult(Vec3 location, Direction direction, BlockPos host, int overlayId) {
        super(location, direction, host, false);
        this.overlayId = overlayId;
    }

    /**
     * Returns the id of the overlay that was hit.
     *
     * @return the overlay's id
     */
    public int getOverlayId() {
        return overlayId;
    }
}
