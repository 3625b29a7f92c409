/*
 * Extends an interaction ray's hit to blocks and overlays recorded in the offgrid index. clip
 * takes the hit already found and tests the struck cell first. It then tests each of that cell's
 * six neighbours that has an index cell. The nearest hit so far is passed into every test, so a
 * later candidate wins only when it is closer to the ray's start. test checks the cell's offset
 * block and then each overlay, and turns an overlay win into an OverlayHitResult carrying that
 * overlay's id. reachedFrom filters out unwanted hits from neighbouring cells.
 */
package dev.zalvenex.offgrid.world;

import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3726;
import net.minecraft.class_3965;

import org.jetbrains.annotations.Nullable;

/**
 * Offgrid-aware interaction raycasting.
 *
 * <p>Besides the vanilla hit, the struck cell and its indexed neighbours are tested for
 * offset blocks and overlays, and whichever hit lies nearest to the ray's start wins.
 */
public final class Raycasts {
    /**
     * Slack for the cell-bounds test in reachedFrom, and also the length of the nudge taken past a
     * hit point.
     */
    private static final double EPSILON = 1e-06;

    private Raycasts() {
    }

    /**
     * Clips the shape, taking the hit face from the state's interaction shape when the ray
     * reaches that shape before the clipped one.
     */
    @Nullable
    public static class_3965 clipBlock(class_1922 getter, class_243 start, class_243 end, class_2338 pos, class_265 shape,
                                       class_2680 collisionState) {
        // With no hit on the given shape there is nothing to correct, so the collision state's
        // shape is never built.
        class_3965 shapeHit = shape.method_1092(start, end, pos);
        if (shapeHit == null) {
            return null;
        }
        class_265 inside = collisionState.method_26224(getter, pos);
        class_3965 insideHit = inside.method_1092(start, end, pos);
        if (insideHit != null) {
            double shapeDist = shapeHit.method_17784().method_1020(start).method_1027();
            double insideDist = insideHit.method_17784().method_1020(start).method_1027();
            // Only the face changes, while the location stays shapeHit's. For example, a shape hit
            // 2 away and an inside hit 1 away returns the shape hit with the inside hit's face.
            if (insideDist < shapeDist) {
                return shapeHit.method_17779(insideHit.method_17780());
            }
        }
        return shapeHit;
    }

    @Nullable
    public static class_3965 clip(class_1937 level, class_243 start, class_243 end, class_2338 original,
                                  @Nullable class_3965 baseHit) {
        OffgridIndex index = OffgridIndex.of(level);
        // With no index, or an empty one, the base hit is returned untouched.
        if (index == null || index.isEmpty()) {
            return baseHit;
        }

        class_3965 best = baseHit;
        // A missing base hit starts at Double.MAX_VALUE, so any hit found below beats it.
        double bestDistance = best == null ? Double.MAX_VALUE : best.method_17784().method_1025(start);

        // The struck cell is tested with original as both origin and candidate, so reachedFrom
        // accepts any hit inside it.
        best = test(level, index, original, original, start, end, best, bestDistance);
        for (class_2350 direction : class_2350.values()) {
            class_2338 candidate = original.method_10093(direction);
            // Neighbours without a cell are skipped before the distance is recomputed.
            if (index.getCell(candidate) == null) {
                continue;
            }
            // Recomputed from the current best, so each neighbour must beat whichever hit has won
            // so far, not just the base hit.
            bestDistance = best == null ? Double.MAX_VALUE : best.method_17784().method_1025(start);
            best = test(level, index, original, candidate, start, end, best, bestDistance);
        }
        return best;
    }

    @Nullable
    private static class_3965 test(class_1937 level, OffgridIndex index, class_2338 original, class_2338 candidate,
                                   class_243 start, class_243 end, @Nullable class_3965 best, double bestDistance) {
        Cell cell = index.getCell(candidate);
        if (cell == null) {
            return best;
        }

        class_3965 resolved = best;
        double resolvedDistance = bestDistance;
        // The offset block is tested only in a loaded cell, and it is the real state's shape that
        // is clipped.
        if (cell.offset() != null && level.method_22340(candidate)) {
            class_2680 state = Cells.realState(level, candidate);
            class_265 shape = state.method_26172(level, candidate, class_3726.method_16194());
            class_3965 hit = shape.method_1110() ? null : shape.method_1092(start, end, candidate);
            if (hit != null && reachedFrom(original, candidate, hit.method_17784(), start, end)) {
                double distance = hit.method_17784().method_1025(start);
                // Strictly closer only: on a tie the earlier hit is kept, so an equally distant
                // base hit beats the offset block.
                if (distance < resolvedDistance) {
                    resolved = hit;
                    resolvedDistance = distance;
                }
            }
        }

        // Overlays compare against resolvedDistance, which may already hold the offset block's
        // hit, so the closest of all of them wins.
        for (Overlay overlay : cell.overlays()) {
            class_265 shape = OverlayShapes.of(level, candidate, overlay);
            if (shape.method_1110()) {
                continue;
            }
            class_3965 hit = shape.method_1092(start, end, candidate);
            if (hit == null || !reachedFrom(original, candidate, hit.method_17784(), start, end)) {
                continue;
            }
            double distance = hit.method_17784().method_1025(start);
            if (distance < resolvedDistance) {
                resolvedDistance = distance;
                // The overlay hit is rebuilt with the overlay's id so callers can tell which
                // overlay was struck.
                resolved = new OverlayHitResult(hit.method_17784(), hit.method_17780(), candidate, overlay.getId());
            }
        }
        return resolved;
    }

    /**
     * Whether a hit counts: it lies within the visited cell, or the point just past it along
     * the ray lies more than one step from the candidate cell.
     */
    private static boolean reachedFrom(class_2338 origin, class_2338 candidate, class_243 hitLocation, class_243 start,
                                       class_243 end) {
        // The origin cell is widened by EPSILON on each side, so a hit lying exactly on its
        // boundary, such as x equal to the origin's x plus 1, still counts.
        if (hitLocation.field_1352 >= origin.method_10263() - EPSILON
                && hitLocation.field_1352 <= origin.method_10263() + 1 + EPSILON
                && hitLocation.field_1351 >= origin.method_10264() - EPSILON
                && hitLocation.field_1351 <= origin.method_10264() + 1 + EPSILON
                && hitLocation.field_1350 >= origin.method_10260() - EPSILON
                && hitLocation.field_1350 <= origin.method_10260() + 1 + EPSILON) {
            return true;
        }
        // A nudge of EPSILON along the normalised ray direction, so beyond is the cell found just
        // past the hit point.
        class_243 step = end.method_1020(start).method_1029().method_1021(EPSILON);
        class_2338 beyond = class_2338.method_49638(hitLocation.method_1019(step));
        return beyond.method_19455(candidate) > 1;
    }
}
