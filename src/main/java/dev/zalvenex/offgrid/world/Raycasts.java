/*
 * Extends an interaction ray's hit to blocks and overlays recorded in the offgrid index. clip
 * takes the hit already found and tests the struck cell first. It then tests each of that cell's
 * six neighbours that has an index cell. The nearest hit so far is passed into every test, so a
 * later candidate wins only when it is closer to the ray's start. test checks the cell's offset
 * block and then each overlay, and turns an overlay win into an OverlayHitResult carrying that
 * overlay's id. reachedFrom filters out unwanted hits from neighbouring cells.
 */
package dev.zalvenex.offgrid.world;

import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.BlockHitResult;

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
    public static BlockHitResult clipBlock(BlockGetter getter, Vec3 start, Vec3 end, BlockPos pos, VoxelShape shape,
                                       BlockState collisionState) {
        // With no hit on the given shape there is nothing to correct, so the collision state's
        // shape is never built.
        BlockHitResult shapeHit = shape.clip(start, end, pos);
        if (shapeHit == null) {
            return null;
        }
        VoxelShape inside = collisionState.getInteractionShape(getter, pos);
        BlockHitResult insideHit = inside.clip(start, end, pos);
        if (insideHit != null) {
            double shapeDist = shapeHit.getLocation().subtract(start).lengthSqr();
            double insideDist = insideHit.getLocation().subtract(start).lengthSqr();
            // Only the face changes, while the location stays shapeHit's. For example, a shape hit
            // 2 away and an inside hit 1 away returns the shape hit with the inside hit's face.
            if (insideDist < shapeDist) {
                return shapeHit.withDirection(insideHit.getDirection());
            }
        }
        return shapeHit;
    }

    @Nullable
    public static BlockHitResult clip(Level level, Vec3 start, Vec3 end, BlockPos original,
                                  @Nullable BlockHitResult baseHit) {
        OffgridIndex index = OffgridIndex.of(level);
        // With no index, or an empty one, the base hit is returned untouched.
        if (index == null || index.isEmpty()) {
            return baseHit;
        }

        BlockHitResult best = baseHit;
        // A missing base hit starts at Double.MAX_VALUE, so any hit found below beats it.
        double bestDistance = best == null ? Double.MAX_VALUE : best.getLocation().distanceToSqr(start);

        // The struck cell is tested with original as both origin and candidate, so reachedFrom
        // accepts any hit inside it.
        best = test(level, index, original, original, start, end, best, bestDistance);
        for (Direction direction : Direction.values()) {
            BlockPos candidate = original.relative(direction);
            // Neighbours without a cell are skipped before the distance is recomputed.
            if (index.getCell(candidate) == null) {
                continue;
            }
            // Recomputed from the current best, so each neighbour must beat whichever hit has won
            // so far, not just the base hit.
            bestDistance = best == null ? Double.MAX_VALUE : best.getLocation().distanceToSqr(start);
            best = test(level, index, original, candidate, start, end, best, bestDistance);
        }
        return best;
    }

    @Nullable
    private static BlockHitResult test(Level level, OffgridIndex index, BlockPos original, BlockPos candidate,
                                   Vec3 start, Vec3 end, @Nullable BlockHitResult best, double bestDistance) {
        Cell cell = index.getCell(candidate);
        if (cell == null) {
            return best;
        }

        BlockHitResult resolved = best;
        double resolvedDistance = bestDistance;
        // The offset block is tested only in a loaded cell, and it is the real state's shape that
        // is clipped.
        if (cell.offset() != null && level.hasChunkAt(candidate)) {
            BlockState state = Cells.realState(level, candidate);
            VoxelShape shape = state.getShape(level, candidate, CollisionContext.empty());
            BlockHitResult hit = shape.isEmpty() ? null : shape.clip(start, end, candidate);
            if (hit != null && reachedFrom(original, candidate, hit.getLocation(), start, end)) {
                double distance = hit.getLocation().distanceToSqr(start);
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
            VoxelShape shape = OverlayShapes.of(level, candidate, overlay);
            if (shape.isEmpty()) {
                continue;
            }
            BlockHitResult hit = shape.clip(start, end, candidate);
            if (hit == null || !reachedFrom(original, candidate, hit.getLocation(), start, end)) {
                continue;
            }
            double distance = hit.getLocation().distanceToSqr(start);
            if (distance < resolvedDistance) {
                resolvedDistance = distance;
                // The overlay hit is rebuilt with the overlay's id so callers can tell which
                // overlay was struck.
                resolved = new OverlayHitResult(hit.getLocation(), hit.getDirection(), candidate, overlay.getId());
            }
        }
        return resolved;
    }

    /**
     * Whether a hit counts: it lies within the visited cell, or the point just past it along
     * the ray lies more than one step from the candidate cell.
     */
    private static boolean reachedFrom(BlockPos origin, BlockPos candidate, Vec3 hitLocation, Vec3 start,
                                       Vec3 end) {
        // The origin cell is widened by EPSILON on each side, so a hit lying exactly on its
        // boundary, such as x equal to the origin's x plus 1, still counts.
        if (hitLocation.x >= origin.getX() - EPSILON
                && hitLocation.x <= origin.getX() + 1 + EPSILON
                && hitLocation.y >= origin.getY() - EPSILON
                && hitLocation.y <= origin.getY() + 1 + EPSILON
                && hitLocation.z >= origin.getZ() - EPSILON
                && hitLocation.z <= origin.getZ() + 1 + EPSILON) {
            return true;
        }
        // A nudge of EPSILON along the normalised ray direction, so beyond is the cell found just
        // past the hit point.
        Vec3 step = end.subtract(start).normalize().scale(EPSILON);
        BlockPos beyond = BlockPos.containing(hitLocation.add(step));
        return beyond.distManhattan(candidate) > 1;
    }
}
