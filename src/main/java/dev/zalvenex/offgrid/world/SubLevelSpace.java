/*
 * Routes cell-to-world conversions through SubLevels when the sable integration is loaded, and
 * otherwise falls back to plain cell coordinates. Every method checks isActive on each call, so
 * SubLevels is never reached without the integration.
 */
package dev.zalvenex.offgrid.world;

import dev.zalvenex.offgrid.compat.Integrations;
import dev.zalvenex.offgrid.compat.sable.SubLevels;

import net.minecraft.world.level.Level;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/**
 * Position conversions for cells that may sit inside a sub-level.
 *
 * <p>Without the integration the level is ignored and every method works on the plain cell
 * position and its centre.
 */
public final class SubLevelSpace {
    private SubLevelSpace() {
    }

    /**
     * Asked on every call rather than cached.
     */
    public static boolean isActive() {
        return Integrations.isLoaded("sable");
    }

    /**
     * Returns the world-space centre of a cell, accounting for sub-level transforms.
     *
     * @param level the level containing the cell
     * @param pos   the cell's position
     * @return the world-space centre
     */
    public static Vec3 project(Level level, BlockPos pos) {
        Vec3 centre = Vec3.atCenterOf(pos);
        if (!isActive()) {
            return centre;
        }
        return SubLevels.project(level, centre);
    }

    /**
     * Converts a world-space point into the sub-level frame of a cell.
     *
     * @param level the level containing the cell
     * @param pos   the cell
     * @param point the world-space point
     * @return the same point in the cell's frame
     */
    public static Vec3 toLocal(Level level, BlockPos pos, Vec3 point) {
        if (!isActive()) {
            // Without the integration the point is already in the cell's frame, so it is returned
            // as given.
            return point;
        }
        return SubLevels.toLocal(level, pos, point);
    }

    /**
     * The squared distance from a point to the centre of a cell, measured through the sub-level
     * when the integration is active.
     *
     * @param level the level containing the cell
     * @param pos   the cell
     * @param point the world-space point
     * @return the squared distance
     */
    public static double distanceSqr(Level level, BlockPos pos, Vec3 point) {
        Vec3 centre = Vec3.atCenterOf(pos);
        if (!isActive()) {
            // A plain distance from the cell centre, with no sub-level transform.
            return centre.distanceToSqr(point);
        }
        return SubLevels.distanceSqr(level, centre, point);
    }

}
