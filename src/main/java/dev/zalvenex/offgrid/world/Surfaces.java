/*
 * Works out where blocks, mounted entities and hanging entities sit against the clicked face of a
 * cell whose outline unites the real block with its overlays. Each public entry point turns the
 * hit into cell-local coordinates and finds the coplanar merged face under it with boxAt. Most
 * then trim that face with clipObstructed and build candidate offsets (unshifted, centred, core or
 * frame-aligned), which they filter. Acceptance runs through supports and backs, or through
 * regionAt for hanging parts. These rebuild a cell's Surface with surfaceAt and require an outline
 * face on the plane with support or a matching plate just behind it. Offsets are snapped to
 * sixteenths, and comparisons allow 1e-4 throughout.
 */
package dev.zalvenex.offgrid.world;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.phys.shapes.CollisionContext;

import org.jetbrains.annotations.Nullable;

/** Surface geometry for placing blocks and hanging entities against partial faces of a cell and its overlays. */
public final class Surfaces {

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private Surfaces() {
    }

    /** The cell's outline: the real block's shape united with the shapes of its overlays. */
    public static VoxelShape shapeAt(Level level, BlockPos pos) {
        // Passes no ignored overlay and keeps the real block, so the result is the full union for
        // the cell.
        return shapeAt(level, pos, null, false);
    }

    /**
     * The cell's outline, support shape and pressure plates, built from the real block (unless
     * {@code withoutReal}) and from every overlay other than {@code ignore}.
     */
    public static Surface surfaceAt(Level level, BlockPos pos, @Nullable Overlay ignore, boolean withoutReal) {
        BlockState real = Cells.realState(level, pos);
        // All three parts start empty, so with withoutReal and no overlays the result has an empty
        // outline, an empty support and no plates.
        VoxelShape shape = Shapes.empty();
        VoxelShape support = Shapes.empty();
        List<Plate> plates = new ArrayList<>();

        if (!withoutReal) {
            // The real outline replaces the empty start rather than being united with it, because
            // nothing has been added yet.
            shape = real.getShape(level, pos, CollisionContext.empty());
            // The real block adds support only when canBeReplaced is false; otherwise its outline
            // still counts but nothing behind it backs a face.
            if (!real.canBeReplaced()) support = real.getBlockSupportShape(level, pos);
            // A plate is recorded only when its outline is non-empty, and the face it backs is the
            // opposite of the direction Support.direction reports for the state.
            if (isPlate(real) && !shape.isEmpty()) {
                plates.add(new Plate(shape, Support.direction(real).getOpposite()));
            }
        }

        for (Overlay overlay : Cells.overlays(level, pos)) {
            // This is an identity comparison, so only the exact overlay instance passed as ignore
            // is skipped, and a null ignore skips nothing.
            if (overlay == ignore) continue;
            var overlayShape = OverlayShapes.of(level, pos, overlay);
            // An overlay with an empty shape adds neither outline nor plate, but its support is
            // still gathered below.
            if (!overlayShape.isEmpty()) {
                shape = Shapes.or(shape, overlayShape);
                if (isPlate(overlay.getState())) {
                    plates.add(new Plate(overlayShape, Support.direction(overlay.getState()).getOpposite()));
                }
            }
            // Support is gathered from every overlay that is not ignored, whatever its outline, so
            // the support shape may reach where the outline does not.
            var overlaySupport = OverlayShapes.support(level, pos, overlay);
            if (!overlaySupport.isEmpty()) support = Shapes.or(support, overlaySupport);
        }
        return new Surface(shape, support, plates);
    }

    /**
     * Either of the two tags makes a state a plate; plates then back faces in backs and regionAt
     * alongside the support shape.
     */
    private static boolean isPlate(BlockState state) {
        return state.is(BlockTags.BUTTONS) || state.is(BlockTags.PRESSURE_PLATES);
    }

    /**
     * As {@link #shapeAt(Level, BlockPos)}, but skipping the overlay {@code ignore} and, when
     * {@code withoutReal}, the real block.
     */
    public static VoxelShape shapeAt(Level level, BlockPos pos, @Nullable Overlay ignore, boolean withoutReal) {
        BlockState real = Cells.realState(level, pos);
        // Builds the same outline as surfaceAt without the support and plate bookkeeping, for
        // callers such as centreOn that need only the outline.
        VoxelShape shape = withoutReal ? Shapes.empty() : real.getShape(level, pos, CollisionContext.empty());
        for (Overlay overlay : Cells.overlays(level, pos)) {
            if (overlay == ignore) continue;
            var overlayShape = OverlayShapes.of(level, pos, overlay);
            if (!overlayShape.isEmpty()) shape = Shapes.or(shape, overlayShape);
        }
        return shape;
    }

    /**
     * The offset a block placed against the clicked face takes: the core of the merged face if it is backed
     * and fits, otherwise the first supported, then the first centred candidate that is backed and fits.
     */
    @Nullable
    public static Vec3 offsetFor(Level level, BlockPos pos, Direction face, Vec3 hit, BlockState state) {
        // Subtracting the cell's coordinates puts the hit in the same frame as the outline's
        // boxes, where the cell spans 0 to 1 on each axis.
        Vec3 local = hit.subtract(pos.getX(), pos.getY(), pos.getZ());
        Surface surface = surfaceAt(level, pos, null, false);
        VoxelShape shape = surface.outline();
        // A null merged box means no outline box lies under the hit laterally, so there is nowhere
        // to place against.
        AABB merged = boxAt(shape, face, local);
        if (merged == null) return null;
        // Clipping comes before the depth and the candidates, so every offset below is measured
        // against the unobstructed part of the face.
        merged = clipObstructed(shape, merged, face);

        Direction.Axis a = face.getAxis();
        // Depth is the shift along the face axis relative to the neighbouring cell. A positive
        // face whose top is at 0.5 gives snap(0.5 - 1) = -0.5, which lowers the block half a cell
        // onto the slab. A negative face at 0.5 gives 0.5.
        double depth = depth(merged, face);
        // When the outline passes the isShapeFullBlock test, only the depth shift is returned, and no
        // backing or fit check runs.
        if (Block.isShapeFullBlock(shape)) return along(a, depth);

        // Plane is in world coordinates, whereas depth is relative to the neighbour; backed needs
        // the world value to project points.
        double plane = plane(pos, merged, face);
        // Offsets are relative to this neighbouring cell, which the placed block occupies before
        // shifting.
        BlockPos above = pos.relative(face);
        AABB support = footprint(state);
        List<Vec3> candidates = candidates(merged, a, depth);
        // The core is tried first and returned at once if it is backed and fits, even when it is
        // neither supported nor centred.
        Vec3 core = core(shape, face, local, depth);
        if (core != null && backed(level, pos, surface, above, support, core, a, plane, face) && fits(level, above, state, core)) {
            return core;
        }
        // The core is appended after the unshifted and centred candidates unless it equals one of
        // them, so the passes below may test it again.
        addCore(candidates, shape, face, local, depth);
        // The first pass takes the first candidate whose whole footprint lies within the merged
        // face, in the order unshifted, centred, core.
        for (Vec3 candidate : candidates) {
            if (supportedAt(merged, a, support, candidate)
                    && backed(level, pos, surface, above, support, candidate, a, plane, face) && fits(level, above, state, candidate)) return candidate;
        }
        // The second pass runs only if the first found nothing, and accepts a footprint that
        // overhangs but is centred on the face.
        for (Vec3 candidate : candidates) {
            if (centredOn(merged, a, support, candidate)
                    && backed(level, pos, surface, above, support, candidate, a, plane, face) && fits(level, above, state, candidate)) return candidate;
        }
        // Null tells the caller that no offset is both backed and free of overlay collisions.
        return null;
    }

    /**
     * The offset for an entity mounted on the clicked face: the unshifted grid offset or the one centring
     * {@code centre} on the merged face, whichever is backed first; zero otherwise.
     */
    public static Vec3 mountOffsetFor(Level level, BlockPos pos, Direction face, Vec3 hit, Vec3 centre, boolean tight) {
        Vec3 local = hit.subtract(pos.getX(), pos.getY(), pos.getZ());
        Surface surface = surfaceAt(level, pos, null, false);
        VoxelShape shape = surface.outline();
        AABB merged = boxAt(shape, face, local);
        // Unlike offsetFor, a missing face yields the zero offset rather than null.
        if (merged == null) return Vec3.ZERO;
        merged = clipObstructed(shape, merged, face);

        Direction.Axis a = face.getAxis();
        double depth = depth(merged, face);
        // With tight, a face at depth 0 (flush with the cell boundary) gives zero at once, without
        // any backing test.
        if (depth == 0 && tight) return Vec3.ZERO;
        double plane = plane(pos, merged, face);
        // Lu is Y when a is X and X otherwise. Lv is Y
        // when a is Z and Z otherwise. This keeps the three axes distinct for
        // every face.
        Direction.Axis lu = a == Direction.Axis.X ? Direction.Axis.Y : Direction.Axis.X;
        Direction.Axis lv = a == Direction.Axis.Z ? Direction.Axis.Y : Direction.Axis.Z;
        // Fill keeps the entity's lateral position and only moves it to the face's depth.
        Vec3 fill = compose(a, depth, lu, 0.0, lv, 0.0);
        // Vanilla moves the world-space centre onto the merged face's lateral midpoint, snapped.
        // For example, cell coordinate 10, merged span 0..0.5 and centre 10.5 give snap(10 + 0.25
        // - 10.5) = -0.25.
        Vec3 vanilla = compose(a, depth, lu,
                snap(lu.choose(pos.getX(), pos.getY(), pos.getZ())
                        + (merged.min(lu) + merged.max(lu)) * 0.5 - lu.choose(centre.x, centre.y, centre.z)),
                lv,
                snap(lv.choose(pos.getX(), pos.getY(), pos.getZ())
                        + (merged.min(lv) + merged.max(lv)) * 0.5 - lv.choose(centre.x, centre.y, centre.z)));
        // Fill is tried before vanilla; the first whose shifted centre, projected onto the face
        // plane, is backed is returned.
        for (Vec3 candidate : List.of(fill, vanilla)) {
            Vec3 point = onPlane(centre.x + candidate.x, centre.y + candidate.y,
                    centre.z + candidate.z, a, plane);
            // Passing the clicked cell and its Surface lets supports reuse it instead of
            // rebuilding it for that cell.
            if (supports(level, pos, surface, point, face)) return candidate;
        }
        return Vec3.ZERO;
    }

    /**
     * Offsets a hanging entity may take on the clicked face: those for the merged face under the click,
     * followed by those for the nearest face standing in front of it, if any.
     */
    public static List<Vec3> hangingOffsetsFor(Level level, BlockPos pos, Direction face, Vec3 hit, AABB part, boolean holes) {
        // The hit is made cell-local only for boxAt and frontBox; addHangingOffsets still receives
        // the world-space hit.
        Vec3 local = hit.subtract(pos.getX(), pos.getY(), pos.getZ());
        VoxelShape shape = surfaceAt(level, pos, null, false).outline();
        AABB merged = boxAt(shape, face, local);
        if (merged == null) return List.of();
        merged = clipObstructed(shape, merged, face);

        List<Vec3> result = new ArrayList<>();
        // Each call gets its own empty cache because regionAt keys its cache by cell alone, and
        // the front face may lie on a different plane.
        addHangingOffsets(level, new HashMap<>(), result, pos, face, hit, merged, part, holes);

        // Offsets for a face standing in front of the clicked one come after those for the clicked
        // face, and repeats are dropped inside addHangingOffsets.
        AABB front = frontBox(shape, face, local, merged);
        if (front == null) return result;
        addHangingOffsets(level, new HashMap<>(), result, pos, face, hit, front, part, holes);
        return result;
    }

    /**
     * Appends one merged box's hanging offsets to {@code out}, skipping duplicates. With {@code holes}, the
     * shifts come from the backed regions of the cells around the part and each offset must still hold the
     * click and be fully covered; otherwise they come from the merged box's frame.
     */
    private static void addHangingOffsets(Level level, Map<BlockPos, VoxelShape> cache, List<Vec3> out,
            BlockPos pos, Direction face, Vec3 hit, AABB merged, AABB part, boolean holes) {
        Direction.Axis a = face.getAxis();
        Direction.Axis lu = a == Direction.Axis.X ? Direction.Axis.Y : Direction.Axis.X;
        Direction.Axis lv = a == Direction.Axis.Z ? Direction.Axis.Y : Direction.Axis.Z;
        // Sign is +1 for faces pointing along the positive axis and -1 otherwise, and picks which
        // edge of boxes and parts is compared.
        int sign = face.getAxisDirection().getStep();
        double plane = plane(pos, merged, face);
        // Fill moves the part along the face axis so that its back edge lies on the plane: the
        // part's min for a positive face, its max otherwise. For example, plane 65.5 and part min
        // 65.0 give 0.5.
        double fill = snap(plane - (sign > 0 ? part.min(a) : part.max(a)));

        List<Double> du;
        List<Double> dv;
        if (holes) {
            // Shifts that line the part's edges up with the edges of the backed regions nearby.
            du = new ArrayList<>();
            dv = new ArrayList<>();
            // Zero is always present on both axes, so the unshifted position is always among the
            // pairs tested.
            du.add(0.0);
            dv.add(0.0);
            // The extents also cap the shifts, through addShift, and widen the scanned cells.
            double extentU = part.max(lu) - part.min(lu);
            double extentV = part.max(lv) - part.min(lv);
            // The 1e-4 nudge against the face direction picks the cell layer just behind the
            // plane. For example, plane 65.0 on a positive face gives floor(64.9999) = 64.
            int aCell = (int) Math.floor(plane - sign * Support.EPSILON);
            // The scan spans the part widened by its own extent on each side, which matches the
            // cap addShift puts on shift size.
            for (int uCell = (int) Math.floor(part.min(lu) - extentU);
                    uCell <= (int) Math.floor(part.max(lu) + extentU); uCell++) {
                for (int vCell = (int) Math.floor(part.min(lv) - extentV);
                        vCell <= (int) Math.floor(part.max(lv) + extentV); vCell++) {
                    BlockPos cell = cellAt(a, aCell, lu, uCell, lv, vCell);
                    // Unloaded cells contribute no edges and are never built.
                    if (!level.hasChunkAt(cell)) continue;
                    // Flattened regions hold lu in their first coordinate and lv in their third,
                    // so only those fields are read. Adding the cell index makes them world-space
                    // again.
                    for (AABB box : regionAt(level, cache, cell, face, plane).toAabbs()) {
                        // Each backed box gives up to four shifts, aligning either edge of the
                        // part with either edge of the box on each axis.
                        addShift(du, uCell + box.minX - part.min(lu), extentU);
                        addShift(du, uCell + box.maxX - part.max(lu), extentU);
                        addShift(dv, vCell + box.minZ - part.min(lv), extentV);
                        addShift(dv, vCell + box.maxZ - part.max(lv), extentV);
                    }
                }
            }
        } else {
            // Without holes, the frame is simply the merged face converted to world coordinates on
            // each lateral axis.
            double frameMinU = lu.choose(pos.getX(), pos.getY(), pos.getZ()) + merged.min(lu);
            double frameMaxU = lu.choose(pos.getX(), pos.getY(), pos.getZ()) + merged.max(lu);
            double frameMinV = lv.choose(pos.getX(), pos.getY(), pos.getZ()) + merged.min(lv);
            double frameMaxV = lv.choose(pos.getX(), pos.getY(), pos.getZ()) + merged.max(lv);
            du = frameShifts(part, lu, frameMinU, frameMaxU);
            dv = frameShifts(part, lv, frameMinV, frameMaxV);
        }

        // Index pairs stand for every combination of one shift per axis, so they can be sorted
        // without building vectors first.
        List<int[]> pairs = new ArrayList<>(du.size() * dv.size());
        for (int i = 0; i < du.size(); i++) {
            for (int j = 0; j < dv.size(); j++) pairs.add(new int[]{i, j});
        }
        if (holes) {
            // With holes, pairs are ordered by total shift size and then by the signed shifts, so
            // the nearest alignment comes first and ties resolve the same way every time.
            pairs.sort(Comparator.comparingDouble((int[] p) -> Math.abs(du.get(p[0])) + Math.abs(dv.get(p[1])))
                    .thenComparingDouble(p -> du.get(p[0]))
                    .thenComparingDouble(p -> dv.get(p[1])));
        } else {
            // Without holes, the pair order follows the positions in frameShifts' preference
            // lists, and total shift size only breaks ties.
            pairs.sort(Comparator.comparingInt((int[] p) -> p[0] + p[1])
                    .thenComparingDouble(p -> Math.abs(du.get(p[0])) + Math.abs(dv.get(p[1]))));
        }
        for (int[] pair : pairs) {
            Vec3 candidate = compose(a, fill, lu, du.get(pair[0]), lv, dv.get(pair[1]));
            // Out may already hold offsets from an earlier face, so an offset already there is
            // skipped.
            if (out.contains(candidate)) continue;
            if (holes) {
                // Bounds are the part moved by the candidate. With holes it must still contain the
                // hit laterally and be fully backed in every loaded cell it overlaps.
                AABB bounds = part.move(candidate);
                if (!holds(bounds, hit, lu, lv) || !covers(level, cache, face, plane, bounds)) continue;
            }
            // Without holes, every frame candidate is accepted without a backing check.
            out.add(candidate);
        }
    }

    /**
     * Distinct shifts of the part along one axis, snapped to the placement grid: no shift if the part already
     * lies within {@code [low, high]}, the shift centring it there, the shifts aligning either edge (smaller
     * first), and finally no shift.
     */
    private static List<Double> frameShifts(AABB hanging, Direction.Axis axis, double low, double high) {
        // The part's own span along the axis, in the same world coordinates as low and high.
        double partLow = hanging.min(axis);
        double partHigh = hanging.max(axis);
        List<Double> shifts = new ArrayList<>(4);
        // Zero leads the list only when the part already fits the frame.
        if (partLow >= low - Support.EPSILON && partHigh <= high + Support.EPSILON) shifts.add(0.0);
        // Centring shift: frame 10..11 and part 10.5..11 give snap((21 - 21.5) * 0.5) = -0.25.
        addFrameShift(shifts, snap((low + high - partLow - partHigh) * 0.5));
        double alignLow = snap(low - partLow);
        double alignHigh = snap(high - partHigh);
        // alignLow aligns the part's min with low and alignHigh its max with high; the smaller in
        // size goes first, with ties favouring alignLow. In the example above, alignLow = -0.5 and
        // alignHigh = 0, so alignHigh repeats zero and only -0.5 is added.
        addFrameShift(shifts, Math.abs(alignLow) <= Math.abs(alignHigh) ? alignLow : alignHigh);
        addFrameShift(shifts, Math.abs(alignLow) <= Math.abs(alignHigh) ? alignHigh : alignLow);
        // Zero ends the list if it was not added for fitting, so the unshifted position is always
        // offered and the list never exceeds four entries.
        addFrameShift(shifts, 0.0);
        return shifts;
    }

    private static void addFrameShift(List<Double> shifts, double shift) {
        // Exact comparison; the values reaching it have already been snapped.
        if (!shifts.contains(shift)) shifts.add(shift);
    }

    /** Whether the point lies within the box on both lateral axes (to 1e-4). */
    private static boolean holds(AABB box, Vec3 local, Direction.Axis lu, Direction.Axis lv) {
        // Both the point and the box are world-space here: callers pass the world hit and the
        // shifted world bounds.
        double u = lu.choose(local.x, local.y, local.z);
        double v = lv.choose(local.x, local.y, local.z);
        return u >= box.min(lu) - Support.EPSILON && u <= box.max(lu) + Support.EPSILON
                && v >= box.min(lv) - Support.EPSILON && v <= box.max(lv) + Support.EPSILON;
    }

    /**
     * The merged face standing furthest out in front of the clicked one, preferring on ties the box nearest
     * the hit laterally; {@code null} if there is none.
     */
    @Nullable
    private static AABB frontBox(VoxelShape shape, Direction face, Vec3 local, AABB merged) {
        Direction.Axis a = face.getAxis();
        int sign = face.getAxisDirection().getStep();
        // Baseline is the clicked face's plane in cell-local terms along the face axis.
        double baseline = sign > 0 ? merged.max(a) : merged.min(a);
        AABB box = null;
        double surface = baseline;
        double miss = Double.MAX_VALUE;
        for (AABB candidate : shape.toAabbs()) {
            // The candidate's outer face in the face direction.
            double outer = sign > 0 ? candidate.max(a) : candidate.min(a);
            double gap = lateralDistance(candidate, a, local);
            // Deeper means further out along the face direction by more than 1e-4.
            boolean deeper = sign > 0 ? outer > surface + Support.EPSILON : outer < surface - Support.EPSILON;
            // Ties only count once a face in front of the clicked one has been found.
            boolean tie = Math.abs(outer - surface) <= Support.EPSILON && Math.abs(surface - baseline) > Support.EPSILON;
            // Precedence makes this deeper || (tie && gap < miss); a nearer box on the same front
            // plane replaces the current one.
            if (deeper || tie && gap < miss) {
                surface = outer;
                box = candidate;
                miss = gap;
            }
        }
        // Null when no box stands out past the clicked face.
        if (box == null) return null;
        // The chosen box's centre moved onto its face plane acts as a new hit, so boxAt merges the
        // faces coplanar with it there.
        Vec3 plane = onPlane(box.getCenter().x, box.getCenter().y, box.getCenter().z, a, surface);
        AABB frontMerged = boxAt(shape, face, plane);
        // The front face gets the same clipping as the clicked one before its offsets are built.
        return frontMerged == null ? null : clipObstructed(shape, frontMerged, face);
    }

    /** Total distance between a click and a box along the axes perpendicular to the face: 0 when covered. */
    private static double lateralDistance(AABB box, Direction.Axis a, Vec3 point) {
        double sum = 0.0;
        for (Direction.Axis axis : Direction.Axis.values()) {
            if (axis == a) continue;
            double value = axis.choose(point.x, point.y, point.z);
            // Each lateral axis adds how far the point lies outside the span. For example, span
            // 0..0.5 and value 0.7 add 0.2.
            sum += Math.max(0.0, Math.max(box.min(axis) - value, value - box.max(axis)));
        }
        return sum;
    }

    /** Whether any part of the box's back face is backed by a surface in the loaded cells behind it. */
    public static boolean touches(Level level, Direction face, AABB box) {
        int sign = face.getAxisDirection().getStep();
        // The plane is the box's back face (its min for a positive face, its max otherwise), so
        // the cell layer behind the box is tested.
        double plane = sign > 0 ? box.min(face.getAxis()) : box.max(face.getAxis());
        return touches(level, new HashMap<>(), face, plane, box);
    }

    /**
     * Any overlap is enough: returns true at the first loaded cell whose region shares area with
     * the box's slice.
     */
    private static boolean touches(Level level, Map<BlockPos, VoxelShape> cache, Direction face, double plane, AABB box) {
        Direction.Axis a = face.getAxis();
        Direction.Axis lu = a == Direction.Axis.X ? Direction.Axis.Y : Direction.Axis.X;
        Direction.Axis lv = a == Direction.Axis.Z ? Direction.Axis.Y : Direction.Axis.Z;
        // Same nudge as in addHangingOffsets: picks the cell layer just behind the plane.
        int aCell = (int) Math.floor(plane - face.getAxisDirection().getStep() * Support.EPSILON);
        // The 1e-4 nudges stop a box edge lying on a cell boundary from reaching the next cell.
        // For example, span 3.0..5.0 scans cells 3 and 4.
        for (int u = (int) Math.floor(box.min(lu) + Support.EPSILON); u <= (int) Math.floor(box.max(lu) - Support.EPSILON); u++) {
            for (int v = (int) Math.floor(box.min(lv) + Support.EPSILON); v <= (int) Math.floor(box.max(lv) - Support.EPSILON); v++) {
                BlockPos pos = cellAt(a, aCell, lu, u, lv, v);
                if (!level.hasChunkAt(pos)) continue;
                // The box's slice is clipped to this cell, made cell-local and shrunk by 1e-4 on
                // each side.
                double minU = Math.max(box.min(lu), u) - u + Support.EPSILON;
                double maxU = Math.min(box.max(lu), u + 1) - u - Support.EPSILON;
                double minV = Math.max(box.min(lv), v) - v + Support.EPSILON;
                double maxV = Math.min(box.max(lv), v + 1) - v - Support.EPSILON;
                // A slice left with no width after shrinking has no area and is skipped.
                if (maxU <= minU || maxV <= minV) continue;
                // Built flat like the regions, with lu first and lv third, so the two shapes can
                // be compared directly.
                VoxelShape wanted = Shapes.box(minU, 0, minV, maxU, 1, maxV);
                if (Shapes.joinIsNotEmpty(wanted, regionAt(level, cache, pos, face, plane), BooleanOp.AND)) return true;
            }
        }
        return false;
    }

    /** Whether the box is fully seated: every layer cell inside is loaded and carries the surface on its face. */
    public static boolean covers(Level level, Direction face, AABB box) {
        int sign = face.getAxisDirection().getStep();
        double plane = sign > 0 ? box.min(face.getAxis()) : box.max(face.getAxis());
        return covers(level, new HashMap<>(), face, plane, box);
    }

    /**
     * Unlike touches, an unloaded cell fails the check at once, and every cell must pass rather
     * than any one.
     */
    private static boolean covers(Level level, Map<BlockPos, VoxelShape> cache, Direction face, double plane, AABB box) {
        Direction.Axis a = face.getAxis();
        Direction.Axis lu = a == Direction.Axis.X ? Direction.Axis.Y : Direction.Axis.X;
        Direction.Axis lv = a == Direction.Axis.Z ? Direction.Axis.Y : Direction.Axis.Z;
        int aCell = (int) Math.floor(plane - face.getAxisDirection().getStep() * Support.EPSILON);
        for (int u = (int) Math.floor(box.min(lu) + Support.EPSILON); u <= (int) Math.floor(box.max(lu) - Support.EPSILON); u++) {
            for (int v = (int) Math.floor(box.min(lv) + Support.EPSILON); v <= (int) Math.floor(box.max(lv) - Support.EPSILON); v++) {
                BlockPos pos = cellAt(a, aCell, lu, u, lv, v);
                if (!level.hasChunkAt(pos)) return false;
                // Shrunk slightly so that flush edges don't count as overlap.
                double minU = Math.max(box.min(lu), u) - u + Support.EPSILON;
                double maxU = Math.min(box.max(lu), u + 1) - u - Support.EPSILON;
                double minV = Math.max(box.min(lv), v) - v + Support.EPSILON;
                double maxV = Math.min(box.max(lv), v + 1) - v - Support.EPSILON;
                if (maxU <= minU || maxV <= minV) continue;
                VoxelShape wanted = Shapes.box(minU, 0, minV, maxU, 1, maxV);
                // Returns false at the first cell where the test reports part of the slice that
                // its region does not carry.
                if (Shapes.joinIsNotEmpty(wanted, regionAt(level, cache, pos, face, plane), BooleanOp.ONLY_FIRST)) return false;
            }
        }
        return true;
    }

    /**
     * The cell's region on the given plane, flattened to its two lateral axes: outline boxes whose face lies on
     * the plane, intersected with the support and matching plates just behind it. Cached per cell.
     */
    private static VoxelShape regionAt(Level level, Map<BlockPos, VoxelShape> cache, BlockPos pos, Direction face, double plane) {
        // The cache key is the cell alone, so one map must only ever serve a single face and
        // plane.
        VoxelShape known = cache.get(pos);
        if (known != null) return known;
        Direction.Axis a = face.getAxis();
        Direction.Axis lu = a == Direction.Axis.X ? Direction.Axis.Y : Direction.Axis.X;
        Direction.Axis lv = a == Direction.Axis.Z ? Direction.Axis.Y : Direction.Axis.Z;
        int sign = face.getAxisDirection().getStep();
        // Depth is the plane in cell-local terms along the face axis. For example, plane 65.5 in
        // cell 65 gives 0.5.
        double depth = plane - a.choose(pos.getX(), pos.getY(), pos.getZ());
        Surface surface = surfaceAt(level, pos, null, false);
        VoxelShape layer = Shapes.empty();
        for (AABB box : surface.outline().toAabbs()) {
            // Only outline boxes whose outer face lies on the plane are flattened into the layer.
            if (Math.abs((sign > 0 ? box.max(a) : box.min(a)) - depth) <= Support.EPSILON) {
                layer = Shapes.or(layer, flat(box, lu, lv));
            }
        }
        // Backing is gathered only when some outline face lies on the plane; otherwise the empty
        // layer is cached as is.
        if (!layer.isEmpty()) {
            // Probe sits 2e-4 behind the plane, so backing must reach into the material behind the
            // face rather than just touch it.
            double probe = depth - sign * Support.EPSILON * 2;
            VoxelShape backing = Shapes.empty();
            for (AABB box : surface.support().toAabbs()) {
                if (box.min(a) <= probe && probe <= box.max(a)) backing = Shapes.or(backing, flat(box, lu, lv));
            }
            for (Plate plate : surface.plates()) {
                // Only plates backing this same face count as backing.
                if (plate.face() != face) continue;
                for (AABB box : plate.shape().toAabbs()) {
                    if (box.min(a) <= probe && probe <= box.max(a)) backing = Shapes.or(backing, flat(box, lu, lv));
                }
            }
            // Only outline area that is also backed survives, so an outline face with nothing
            // behind it yields an empty region.
            layer = Shapes.join(layer, backing, BooleanOp.AND);
        }
        // Empty regions are cached too, so a cell is built at most once per map.
        cache.put(pos, layer);
        return layer;
    }

    /** Adds a snapped shift to the list unless it is already there or exceeds {@code cap}. */
    private static void addShift(List<Double> deltas, double shift, double cap) {
        double snapped = snap(shift);
        // Shifts larger than the part's extent are dropped. For example, extent 0.5 rejects a
        // snapped shift of 0.75.
        if (Math.abs(snapped) <= cap + Support.EPSILON && !deltas.contains(snapped)) deltas.add(snapped);
    }

    /**
     * Each value goes to its axis's ordinal, so any assignment of a, lu and lv gives the right
     * cell.
     */
    private static BlockPos cellAt(Direction.Axis a, int aValue, Direction.Axis lu, int uValue,
                                     Direction.Axis lv, int vValue) {
        int[] coords = new int[3];
        coords[a.ordinal()] = aValue;
        coords[lu.ordinal()] = uValue;
        coords[lv.ordinal()] = vValue;
        return new BlockPos(coords[0], coords[1], coords[2]);
    }

    /** Every backed block offset on the clicked face that is supported, centred, or the face's core. */
    public static List<Vec3> candidatesFor(Level level, BlockPos pos, Direction face, Vec3 hit, BlockState state, Surface surface) {
        Vec3 local = hit.subtract(pos.getX(), pos.getY(), pos.getZ());
        VoxelShape shape = surface.outline();
        AABB merged = boxAt(shape, face, local);
        if (merged == null) return List.of();
        merged = clipObstructed(shape, merged, face);

        Direction.Axis a = face.getAxis();
        double depth = depth(merged, face);
        // A full-cube outline again yields just the depth shift, as the only candidate.
        if (Block.isShapeFullBlock(shape)) return List.of(along(a, depth));

        double plane = plane(pos, merged, face);
        BlockPos above = pos.relative(face);
        AABB support = footprint(state);
        List<Vec3> accepted = new ArrayList<>(3);
        List<Vec3> candidates = candidates(merged, a, depth);
        // The core is kept so candidates can be matched against it, since addCore may have added
        // it after the unshifted and centred ones.
        Vec3 core = core(shape, face, local, depth);
        addCore(candidates, shape, face, local, depth);
        for (Vec3 candidate : candidates) {
            // Unlike offsetFor, every backed candidate that is supported, centred or the core is
            // collected, in order, and no overlay fit check runs.
            if ((supportedAt(merged, a, support, candidate) || centredOn(merged, a, support, candidate) || candidate.equals(core))
                    && backed(level, pos, surface, above, support, candidate, a, plane, face)) accepted.add(candidate);
        }
        return accepted;
    }

    /**
     * The given offset moved onto the depth of the clicked face, if the block there still rests on the face
     * and is backed; {@code null} otherwise.
     */
    @Nullable
    public static Vec3 restingFor(Level level, BlockPos pos, Direction face, Vec3 hit, BlockState state, Surface surface, Vec3 offset) {
        Vec3 local = hit.subtract(pos.getX(), pos.getY(), pos.getZ());
        VoxelShape shape = surface.outline();
        // A full-cube outline yields null here, whereas the other entry points return a depth-only
        // offset.
        if (Block.isShapeFullBlock(shape)) return null;
        // The merged face is not clipped here, so the resting test uses the whole coplanar face.
        AABB merged = boxAt(shape, face, local);
        if (merged == null) return null;
        Direction.Axis a = face.getAxis();
        // Only the face-axis component is replaced, with the face's depth; the lateral shift comes
        // from the given offset.
        Vec3 candidate = switch (a) {
            case X -> new Vec3(depth(merged, face), offset.y, offset.z);
            case Y -> new Vec3(offset.x, depth(merged, face), offset.z);
            case Z -> new Vec3(offset.x, offset.y, depth(merged, face));
        };
        AABB support = footprint(state);
        // The footprint must rest on the face before backing is checked.
        if (!restsOn(merged, a, support, candidate)) return null;
        return backed(level, pos, surface, pos.relative(face), support, candidate, a,
                plane(pos, merged, face), face) ? candidate : null;
    }

    /** Whether, on each lateral axis, the shifted footprint lies within the box or is centred on it. */
    private static boolean restsOn(AABB merged, Direction.Axis a, AABB support, Vec3 candidate) {
        for (Direction.Axis lateral : Direction.Axis.values()) {
            if (lateral == a) continue;
            double shift = lateral.choose(candidate.x, candidate.y, candidate.z);
            // Within and centred are judged per axis, so a footprint may be within the face on one
            // axis and only centred on the other.
            boolean hangs = support.min(lateral) + shift >= merged.min(lateral) - Support.EPSILON
                    && support.max(lateral) + shift <= merged.max(lateral) + Support.EPSILON;
            boolean centred = Math.abs((support.min(lateral) + support.max(lateral)) / 2 + shift
                    - (merged.min(lateral) + merged.max(lateral)) / 2) <= Support.EPSILON;
            if (!hangs && !centred) return false;
        }
        return true;
    }

    /** Whether the footprint's centre, shifted by the candidate and projected onto the face plane, is backed. */
    private static boolean backed(Level level, BlockPos pos, Surface surface, BlockPos above,
                                  AABB support, Vec3 candidate, Direction.Axis a, double plane, Direction face) {
        // The footprint centre plus the neighbour cell and the candidate is the world point where
        // the placed block's centre would sit, which is then projected onto the face plane.
        Vec3 center = support.getCenter();
        Vec3 point = onPlane(above.getX() + center.x + candidate.x,
                above.getY() + center.y + candidate.y,
                above.getZ() + center.z + candidate.z, a, plane);
        return supports(level, pos, surface, point, face);
    }

    /** The centring offset from {@link #centreOn} (zero if none), followed by the face's core offset if any. */
    public static List<Vec3> centresOn(Level level, BlockPos pos, Direction face, Vec3 hit, BlockState state) {
        List<Vec3> result = new ArrayList<>(2);
        Vec3 centred = centreOn(level, pos, face, hit, state);
        // A missing centring offset becomes zero, so the list always starts with one entry.
        result.add(centred == null ? Vec3.ZERO : centred);
        Vec3 local = hit.subtract(pos.getX(), pos.getY(), pos.getZ());
        // The core uses the outline alone and depth 0, so it carries no face-axis shift.
        addCore(result, shapeAt(level, pos), face, local, 0.0);
        return result;
    }

    /** The lateral offset that keeps the block on the clicked face, or centres it there, or {@code null}. */
    @Nullable
    public static Vec3 centreOn(Level level, BlockPos pos, Direction face, Vec3 hit, BlockState state) {
        Vec3 local = hit.subtract(pos.getX(), pos.getY(), pos.getZ());
        // Works on the outline alone: only lateral geometry is checked here, with no backing or
        // overlay fit.
        VoxelShape shape = shapeAt(level, pos);
        AABB merged = boxAt(shape, face, local);
        if (merged == null) return null;
        merged = clipObstructed(shape, merged, face);
        Direction.Axis a = face.getAxis();
        // A full-cube outline gives zero without testing candidates.
        if (Block.isShapeFullBlock(shape)) return Vec3.ZERO;

        AABB support = footprint(state);
        // Depth 0 keeps the returned offsets purely lateral.
        List<Vec3> candidates = candidates(merged, a, 0.0);
        for (Vec3 candidate : candidates) {
            if (supportedAt(merged, a, support, candidate)) return candidate;
        }
        for (Vec3 candidate : candidates) {
            if (centredOn(merged, a, support, candidate)) return candidate;
        }
        return null;
    }

    /** Whether the state at this offset doesn't collide with the overlays at the position. */
    public static boolean fits(Level level, BlockPos pos, BlockState state, Vec3 offset) {
        // The placed state's shape at the offset is tested against the overlays at pos; the null
        // and false arguments are passed as they stand.
        return !Overlays.collides(level, pos, OverlayShapes.of(state, offset), null, false);
    }

    /** The unshifted offset, then the snapped offset centring a block on the face box, both at the given depth. */
    private static List<Vec3> candidates(AABB box, Direction.Axis a, double depth) {
        Direction.Axis lu = null;
        Direction.Axis lv = null;
        // Lu and lv become the two axes other than a, in the order values() lists them.
        for (Direction.Axis axis : Direction.Axis.values()) {
            if (axis != a) {
                if (lu == null) lu = axis;
                else lv = axis;
            }
        }
        List<Vec3> result = new ArrayList<>(2);
        result.add(compose(a, depth, lu, 0.0, lv, 0.0));
        // The centred offset snaps each midpoint shift. A face spanning 0..0.5 gives 0.25 - 0.5 =
        // -0.25, which moves a cell-centred footprint onto the face's middle.
        result.add(compose(a, depth, lu, snap(midpoint(box, lu)), lv, snap(midpoint(box, lv))));
        return result;
    }

    private static void addCore(List<Vec3> candidates, VoxelShape shape, Direction face, Vec3 local, double depth) {
        Vec3 core = core(shape, face, local, depth);
        // The core is only appended when it exists and differs from every existing candidate,
        // keeping the list free of repeats.
        if (core != null && !candidates.contains(core)) candidates.add(core);
    }

    /**
     * The offset centring a block on the uncovered part of the merged face shared by all its maximal
     * rectangles; {@code null} if there are fewer than two rectangles or they share no area.
     */
    @Nullable
    private static Vec3 core(VoxelShape shape, Direction face, Vec3 local, double depth) {
        // Recomputes the merged face without clipping, so the core may lie under boxes standing in
        // front of the clipped one.
        AABB merged = boxAt(shape, face, local);
        if (merged == null) return null;
        Direction.Axis a = face.getAxis();
        Direction.Axis lu = a == Direction.Axis.X ? Direction.Axis.Y : Direction.Axis.X;
        Direction.Axis lv = a == Direction.Axis.Z ? Direction.Axis.Y : Direction.Axis.Z;
        int sign = face.getAxisDirection().getStep();
        // Line is the merged face's plane.
        double line = sign > 0 ? merged.max(a) : merged.min(a);

        VoxelShape collar = Shapes.empty();
        VoxelShape covered = Shapes.empty();
        for (AABB box : shape.toAabbs()) {
            double boxLine = sign > 0 ? box.max(a) : box.min(a);
            double boxOther = sign > 0 ? box.min(a) : box.max(a);
            // Boxes whose outer face is on the plane and which sit within the merged face
            // laterally form the collar.
            boolean lies = Math.abs(boxLine - line) <= Support.EPSILON
                    && box.min(lu) >= merged.min(lu) - Support.EPSILON
                    && box.max(lu) <= merged.max(lu) + Support.EPSILON
                    && box.min(lv) >= merged.min(lv) - Support.EPSILON
                    && box.max(lv) <= merged.max(lv) + Support.EPSILON;
            if (lies) collar = Shapes.or(collar, flat(box, lu, lv));
            else if (Math.abs(boxOther - line) <= Support.EPSILON) covered = Shapes.or(covered, flat(box, lu, lv));
        }
        // Removing the covered area leaves only the exposed part of the merged face.
        collar = Shapes.join(collar, covered, BooleanOp.ONLY_FIRST);
        if (collar.isEmpty()) return null;
        List<AABB> rectangles = Blocklogging.maximalBoxes(collar);
        // With fewer than two maximal rectangles the exposed area has no separate core, so the
        // caller's other candidates suffice.
        if (rectangles.size() < 2) return null;
        // Intersection of all maximal rectangles.
        double minU = 0;
        double maxU = 1;
        double minV = 0;
        double maxV = 1;
        // Flattened boxes hold lu in their first coordinate and lv in their third, which is why
        // those fields bound the intersection.
        for (AABB box : rectangles) {
            minU = Math.max(minU, box.minX);
            maxU = Math.min(maxU, box.maxX);
            minV = Math.max(minV, box.minZ);
            maxV = Math.min(maxV, box.maxZ);
        }
        // An intersection with no width or height on either axis yields no core.
        if (maxU - minU <= Support.EPSILON || maxV - minV <= Support.EPSILON) return null;
        // The intersection's centre relative to the cell centre. For example, lu 0.25..0.75 and lv
        // 0..0.5 give shifts 0 and -0.25.
        return compose(a, depth, lu, snap((minU + maxU) * 0.5 - 0.5), lv, snap((minV + maxV) * 0.5 - 0.5));
    }

    private static VoxelShape flat(AABB box, Direction.Axis lu, Direction.Axis lv) {
        // Puts lu in the first coordinate and lv in the third, with the middle spanning 0..1, so
        // shapes from different depths can be united and intersected.
        return Shapes.box(box.min(lu), 0, box.min(lv), box.max(lu), 1, box.max(lv));
    }

    /**
     * Places each value at its axis's ordinal, so the vector is right for any face axis.
     */
    private static Vec3 compose(Direction.Axis a, double aValue, Direction.Axis lu, double uValue,
                                     Direction.Axis lv, double vValue) {
        double[] coords = new double[3];
        coords[a.ordinal()] = aValue;
        coords[lu.ordinal()] = uValue;
        coords[lv.ordinal()] = vValue;
        return new Vec3(coords[0], coords[1], coords[2]);
    }

    /** An offset that moves only along the face axis. */
    private static Vec3 along(Direction.Axis a, double depth) {
        // Passes the same two lateral axes as the ternaries elsewhere, both with zero shift.
        return compose(a, depth,
                a == Direction.Axis.X ? Direction.Axis.Y : Direction.Axis.X, 0.0,
                a == Direction.Axis.Z ? Direction.Axis.Y : Direction.Axis.Z, 0.0);
    }

    /** Whether the offset puts the footprint's centre exactly over the face box's centre (to 1e-4). */
    private static boolean centredOn(AABB box, Direction.Axis a, AABB support, Vec3 offset) {
        for (Direction.Axis axis : Direction.Axis.values()) {
            if (axis == a) continue;
            double shift = axis.choose(offset.x, offset.y, offset.z);
            // The footprint's centre shifted by the offset on this axis must match the box's
            // centre.
            double centre = (support.min(axis) + support.max(axis)) / 2 + shift;
            double targetCentre = (box.min(axis) + box.max(axis)) / 2;
            if (Math.abs(centre - targetCentre) > Support.EPSILON) return false;
        }
        return true;
    }

    /** Whether the offset leaves the footprint inside the face box on all lateral axes (to 1e-4). */
    private static boolean supportedAt(AABB box, Direction.Axis a, AABB support, Vec3 offset) {
        for (Direction.Axis axis : Direction.Axis.values()) {
            if (axis == a) continue;
            double shift = axis.choose(offset.x, offset.y, offset.z);
            // The shifted footprint span. For example, footprint 0.25..0.75 shifted by 0.25 on a
            // face spanning 0.5..1 gives 0.5..1, which is within.
            double from = support.min(axis) + shift;
            double to = support.max(axis) + shift;
            if (from < box.min(axis) - Support.EPSILON || to > box.max(axis) + Support.EPSILON) return false;
        }
        return true;
    }

    private static double midpoint(AABB box, Direction.Axis axis) {
        // Box midpoint minus the cell centre: the shift that centres a cell-centred footprint on
        // the box.
        return (box.min(axis) + box.max(axis)) * 0.5 - 0.5;
    }

    private static double depth(AABB merged, Direction face) {
        Direction.Axis a = face.getAxis();
        int sign = face.getAxisDirection().getStep();
        // Outer face of the merged box along the face axis.
        double depth = sign > 0 ? merged.max(a) : merged.min(a);
        // Positive faces subtract 1 because the neighbouring cell starts one cell further along;
        // negative faces keep the value as it is.
        return snap(depth - (sign > 0 ? 1 : 0));
    }

    /** Whether a loaded cell behind the point presents a backed surface at it for the given face. */
    public static boolean supports(Level level, Vec3 point, Direction face) {
        // With no known cell, every touched cell's Surface is built afresh.
        return supports(level, null, null, point, face);
    }

    /**
     * Whether the point (in world coordinates) is backed by the surface of one of the loaded cells it
     * touches just behind the face; {@code knownSurface} is reused for the cell {@code known}.
     */
    private static boolean supports(Level level, @Nullable BlockPos known, @Nullable Surface knownSurface,
                                    Vec3 point, Direction face) {
        Direction.Axis a = face.getAxis();
        Direction.Axis lu = a == Direction.Axis.X ? Direction.Axis.Y : Direction.Axis.X;
        Direction.Axis lv = a == Direction.Axis.Z ? Direction.Axis.Y : Direction.Axis.Z;
        int[] coords = new int[3];
        // The face-axis cell is the one just behind the point, found by nudging 1e-4 against the
        // face direction.
        coords[a.ordinal()] = (int) Math.floor(a.choose(point.x, point.y, point.z)
                - face.getAxisDirection().getStep() * Support.EPSILON);
        // A point on a lateral cell boundary is tested in both neighbouring cells, so a face
        // spanning two cells can back it.
        for (int u : spanned(lu.choose(point.x, point.y, point.z))) {
            for (int v : spanned(lv.choose(point.x, point.y, point.z))) {
                coords[lu.ordinal()] = u;
                coords[lv.ordinal()] = v;
                BlockPos cell = new BlockPos(coords[0], coords[1], coords[2]);
                // Unloaded cells are skipped, so a point touching only unloaded cells is not
                // backed.
                if (!level.hasChunkAt(cell)) continue;
                // Reuses the known Surface for the clicked cell; any other cell gets its own.
                Surface surface = knownSurface != null && cell.equals(known) ? knownSurface : surfaceAt(level, cell, null, false);
                // The point is made local to the cell before backs tests it.
                if (backs(surface, point.subtract(cell.getX(), cell.getY(), cell.getZ()), face)) return true;
            }
        }
        return false;
    }

    /** Cells containing the coordinate: itself, plus a thin boundary band's neighbour. */
    private static int[] spanned(double value) {
        int cell = (int) Math.floor(value);
        double fraction = value - cell;
        // A value within 1e-4 above a boundary also returns the lower cell. For example, 10.00005
        // gives cells 10 and 9, 10.99995 gives 10 and 11, and 10.5 gives only 10.
        if (fraction <= Support.EPSILON) return new int[]{cell, cell - 1};
        if (fraction >= 1 - Support.EPSILON) return new int[]{cell, cell + 1};
        return new int[]{cell};
    }

    private static boolean backs(Surface surface, Vec3 local, Direction face) {
        Direction.Axis a = face.getAxis();
        int sign = face.getAxisDirection().getStep();
        // Plane is the point's cell-local coordinate along the face axis, which an outline face
        // must match.
        double plane = a.choose(local.x, local.y, local.z);
        // An outline face must lie on the point's plane and cover it laterally.
        boolean seen = false;
        for (AABB box : surface.outline().toAabbs()) {
            double outer = sign > 0 ? box.max(a) : box.min(a);
            if (Math.abs(outer - plane) <= Support.EPSILON && within(box, a, local)) {
                seen = true;
                break;
            }
        }
        if (!seen) return false;
        // Then the support or a plate facing the same way must hold the point just behind that plane.
        double probe = plane - sign * Support.EPSILON * 2;
        // Support is checked first; plates only count when they back this face.
        if (contains(surface.support(), a, probe, local)) return true;
        for (Plate plate : surface.plates()) {
            if (plate.face() == face && contains(plate.shape(), a, probe, local)) return true;
        }
        return false;
    }

    private static boolean contains(VoxelShape shape, Direction.Axis a, double probe, Vec3 local) {
        for (AABB box : shape.toAabbs()) {
            // Strict bounds mean a box must extend beyond the probe on both sides along the face
            // axis, not just end there.
            if (probe > box.min(a) && probe < box.max(a) && within(box, a, local)) return true;
        }
        return false;
    }

    /** The world coordinate of the merged box's face along the face axis. */
    private static double plane(BlockPos pos, AABB merged, Direction face) {
        Direction.Axis a = face.getAxis();
        // For example, a cell at 64 on the face axis with merged max 0.5 on a positive face gives
        // 64.5.
        double depth = face.getAxisDirection().getStep() > 0 ? merged.max(a) : merged.min(a);
        return a.choose(pos.getX(), pos.getY(), pos.getZ()) + depth;
    }

    /**
     * Only the face-axis coordinate is replaced; the lateral ones are kept.
     */
    private static Vec3 onPlane(double x, double y, double z, Direction.Axis a, double value) {
        return switch (a) {
            case X -> new Vec3(value, y, z);
            case Y -> new Vec3(x, value, z);
            case Z -> new Vec3(x, y, value);
        };
    }

    /** The bounds of the placed state's outline, or a centred half-size box when it has none. */
    private static AABB footprint(BlockState state) {
        // The shape is taken from EmptyBlockGetter.INSTANCE at BlockPos.ZERO, so it depends
        // only on the state and not on the caller's level or position.
        VoxelShape shape = state.getShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO, CollisionContext.empty());
        // A non-empty outline is reduced to its overall bounds, which is the footprint every fit
        // and support test uses.
        return shape.isEmpty() ? new AABB(0.25, 0.25, 0.25, 0.75, 0.75, 0.75) : shape.bounds();
    }

    /**
     * The face box with the lateral spans of boxes standing out in front of its face clipped away, where
     * those boxes overlap it across the other lateral axis.
     */
    private static AABB clipObstructed(VoxelShape shape, AABB merged, Direction face) {
        Direction.Axis a = face.getAxis();
        int sign = face.getAxisDirection().getStep();
        double line = sign > 0 ? merged.max(a) : merged.min(a);
        AABB result = merged;
        for (AABB box : shape.toAabbs()) {
            // Sticking means the box starts at or beyond the plane in the face direction.
            boolean sticking = sign > 0 ? box.min(a) >= line - Support.EPSILON : box.max(a) <= line + Support.EPSILON;
            double otherLine = sign > 0 ? box.max(a) : box.min(a);
            // Boxes not sticking out, and flat boxes lying on the plane, are left out; only boxes
            // with depth in front of the face clip it.
            if (!sticking || Math.abs(otherLine - line) <= Support.EPSILON) continue;
            for (Direction.Axis lateral : Direction.Axis.values()) {
                if (lateral == a) continue;
                Direction.Axis across = remaining(a, lateral);
                // Clips only when the obstructing box spans the face's whole extent on the other
                // lateral axis; a box covering part of it is left alone.
                if (box.min(across) > result.min(across) + Support.EPSILON
                        || box.max(across) < result.max(across) - Support.EPSILON) continue;
                // Each lateral axis is clipped in turn, and later boxes work on the already
                // clipped result.
                result = clipInterval(result, lateral, box.min(lateral), box.max(lateral));
            }
        }
        return result;
    }

    private static Direction.Axis remaining(Direction.Axis axis, Direction.Axis ignored) {
        for (Direction.Axis candidate : Direction.Axis.values()) {
            if (candidate != axis && candidate != ignored) return candidate;
        }
        // Only reached when no third axis exists, which needs axis and ignored to be the same.
        return ignored;
    }

    /** Keeps the larger part of {@code box} lying outside {@code [start, end]} along {@code axis}. */
    private static AABB clipInterval(AABB box, Direction.Axis axis, double start, double end) {
        // Before and after are the parts of the box on either side of the interval. For example,
        // box 0..1 and interval 0.25..0.5 give 0.25 and 0.5, so 0.5..1 is kept.
        double before = Math.max(0, start - box.min(axis));
        double after = Math.max(0, box.max(axis) - end);
        // When the interval covers the whole box, or neither side is left, the box is returned
        // unchanged.
        if (before <= Support.EPSILON && after <= Support.EPSILON) return box;
        // Ties keep the part before the interval. An interval lying beside the box leaves the
        // kept side at the box's own edge.
        double from = before >= after ? box.min(axis) : Math.max(end, box.min(axis));
        double to = before >= after ? Math.min(start, box.max(axis)) : box.max(axis);
        return switch (axis) {
            case X -> new AABB(from, box.minY, box.minZ, to, box.maxY, box.maxZ);
            case Y -> new AABB(box.minX, from, box.minZ, box.maxX, to, box.maxZ);
            case Z -> new AABB(box.minX, box.minY, from, box.maxX, box.maxY, to);
        };
    }

    /**
     * Coplanar union of the boxes around the hit: starting from the hit box on the outermost face, coplanar
     * boxes touching the union are absorbed one at a time until none remain.
     */
    @Nullable
    private static AABB boxAt(VoxelShape shape, Direction face, Vec3 hit) {
        List<AABB> boxes = shape.toAabbs();
        // An empty outline gives null, the case every caller handles as no face.
        if (boxes.isEmpty()) return null;
        Direction.Axis a = face.getAxis();
        int sign = face.getAxisDirection().getStep();
        // The outermost face among the boxes under the hit.
        double plane = Double.NaN;
        for (AABB box : boxes) {
            if (!within(box, a, hit)) continue;
            double outer = sign > 0 ? box.max(a) : box.min(a);
            // The first box under the hit sets the plane; later ones replace it only when further
            // out in the face direction.
            if (Double.isNaN(plane) || (sign > 0 ? outer > plane : outer < plane)) plane = outer;
        }
        // NaN still means no box lies under the hit laterally.
        if (Double.isNaN(plane)) return null;

        List<AABB> coplanar = new ArrayList<>();
        AABB merged = null;
        for (AABB box : boxes) {
            double outer = sign > 0 ? box.max(a) : box.min(a);
            if (Math.abs(outer - plane) > Support.EPSILON) continue;
            // The first coplanar box under the hit seeds the union; the other coplanar boxes wait
            // to be absorbed.
            if (merged == null && within(box, a, hit)) merged = box;
            else coplanar.add(box);
        }
        boolean grew = merged != null;
        // After every absorption the scan restarts, so boxes touching only through a later
        // addition are still reached. The loop ends once a full pass absorbs none.
        while (grew) {
            grew = false;
            for (int i = 0; i < coplanar.size(); i++) {
                AABB candidate = coplanar.get(i);
                if (touches(merged, candidate, a)) {
                    merged = merged.minmax(candidate);
                    coplanar.remove(i);
                    grew = true;
                    break;
                }
            }
        }
        return merged;
    }

    /** Whether two coplanar boxes touch or overlap in the two axes off the face axis. */
    private static boolean touches(AABB merged, AABB box, Direction.Axis a) {
        for (Direction.Axis axis : Direction.Axis.values()) {
            if (axis == a) continue;
            // Edges meeting within 1e-4 count as touching, so flush neighbours merge.
            if (merged.max(axis) < box.min(axis) - Support.EPSILON
                    || box.max(axis) < merged.min(axis) - Support.EPSILON) return false;
        }
        return true;
    }

    /** Whether the hit lies inside the box in the two axes off the face axis (to 1e-4). */
    private static boolean within(AABB box, Direction.Axis a, Vec3 hit) {
        for (Direction.Axis axis : Direction.Axis.values()) {
            if (axis == a) continue;
            double value = axis.choose(hit.x, hit.y, hit.z);
            // Points on a box edge, within 1e-4, count as inside.
            if (value < box.min(axis) - Support.EPSILON || value > box.max(axis) + Support.EPSILON) return false;
        }
        return true;
    }

    private static double snap(double value) {
        // Rounds to the nearest sixteenth, with halves away from zero and the same result for
        // either sign. For example, 0.3 gives floor(4.8 + 0.5) / 16 = 0.3125, -0.3 gives -0.3125,
        // and 0.03125 gives 0.0625.
        return Math.signum(value) * Math.floor(Math.abs(value) * 16.0 + 0.5) / 16.0;
    }

    /** A cell's outline, support shape and pressure plates. */
    public record Surface(VoxelShape outline, VoxelShape support, List<Plate> plates) {
    }

    /** A pressure plate's shape and the face it backs. */
    public record Plate(VoxelShape shape, Direction face) {
    }
}
