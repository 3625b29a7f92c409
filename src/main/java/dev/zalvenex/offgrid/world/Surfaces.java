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

import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_247;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2682;
import net.minecraft.class_3481;
import net.minecraft.class_3726;

import org.jetbrains.annotations.Nullable;

/** Surface geometry for placing blocks and hanging entities against partial faces of a cell and its overlays. */
public final class Surfaces {

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private Surfaces() {
    }

    /** The cell's outline: the real block's shape united with the shapes of its overlays. */
    public static class_265 shapeAt(class_1937 level, class_2338 pos) {
        // Passes no ignored overlay and keeps the real block, so the result is the full union for
        // the cell.
        return shapeAt(level, pos, null, false);
    }

    /**
     * The cell's outline, support shape and pressure plates, built from the real block (unless
     * {@code withoutReal}) and from every overlay other than {@code ignore}.
     */
    public static Surface surfaceAt(class_1937 level, class_2338 pos, @Nullable Overlay ignore, boolean withoutReal) {
        class_2680 real = Cells.realState(level, pos);
        // All three parts start empty, so with withoutReal and no overlays the result has an empty
        // outline, an empty support and no plates.
        class_265 shape = class_259.method_1073();
        class_265 support = class_259.method_1073();
        List<Plate> plates = new ArrayList<>();

        if (!withoutReal) {
            // The real outline replaces the empty start rather than being united with it, because
            // nothing has been added yet.
            shape = real.method_26172(level, pos, class_3726.method_16194());
            // The real block adds support only when method_45474 is false; otherwise its outline
            // still counts but nothing behind it backs a face.
            if (!real.method_45474()) support = real.method_26222(level, pos);
            // A plate is recorded only when its outline is non-empty, and the face it backs is the
            // opposite of the direction Support.direction reports for the state.
            if (isPlate(real) && !shape.method_1110()) {
                plates.add(new Plate(shape, Support.direction(real).method_10153()));
            }
        }

        for (Overlay overlay : Cells.overlays(level, pos)) {
            // This is an identity comparison, so only the exact overlay instance passed as ignore
            // is skipped, and a null ignore skips nothing.
            if (overlay == ignore) continue;
            var overlayShape = OverlayShapes.of(level, pos, overlay);
            // An overlay with an empty shape adds neither outline nor plate, but its support is
            // still gathered below.
            if (!overlayShape.method_1110()) {
                shape = class_259.method_1084(shape, overlayShape);
                if (isPlate(overlay.getState())) {
                    plates.add(new Plate(overlayShape, Support.direction(overlay.getState()).method_10153()));
                }
            }
            // Support is gathered from every overlay that is not ignored, whatever its outline, so
            // the support shape may reach where the outline does not.
            var overlaySupport = OverlayShapes.support(level, pos, overlay);
            if (!overlaySupport.method_1110()) support = class_259.method_1084(support, overlaySupport);
        }
        return new Surface(shape, support, plates);
    }

    /**
     * Either of the two tags makes a state a plate; plates then back faces in backs and regionAt
     * alongside the support shape.
     */
    private static boolean isPlate(class_2680 state) {
        return state.method_26164(class_3481.field_15493) || state.method_26164(class_3481.field_24076);
    }

    /**
     * As {@link #shapeAt(class_1937, class_2338)}, but skipping the overlay {@code ignore} and, when
     * {@code withoutReal}, the real block.
     */
    public static class_265 shapeAt(class_1937 level, class_2338 pos, @Nullable Overlay ignore, boolean withoutReal) {
        class_2680 real = Cells.realState(level, pos);
        // Builds the same outline as surfaceAt without the support and plate bookkeeping, for
        // callers such as centreOn that need only the outline.
        class_265 shape = withoutReal ? class_259.method_1073() : real.method_26172(level, pos, class_3726.method_16194());
        for (Overlay overlay : Cells.overlays(level, pos)) {
            if (overlay == ignore) continue;
            var overlayShape = OverlayShapes.of(level, pos, overlay);
            if (!overlayShape.method_1110()) shape = class_259.method_1084(shape, overlayShape);
        }
        return shape;
    }

    /**
     * The offset a block placed against the clicked face takes: the core of the merged face if it is backed
     * and fits, otherwise the first supported, then the first centred candidate that is backed and fits.
     */
    @Nullable
    public static class_243 offsetFor(class_1937 level, class_2338 pos, class_2350 face, class_243 hit, class_2680 state) {
        // Subtracting the cell's coordinates puts the hit in the same frame as the outline's
        // boxes, where the cell spans 0 to 1 on each axis.
        class_243 local = hit.method_1023(pos.method_10263(), pos.method_10264(), pos.method_10260());
        Surface surface = surfaceAt(level, pos, null, false);
        class_265 shape = surface.outline();
        // A null merged box means no outline box lies under the hit laterally, so there is nowhere
        // to place against.
        class_238 merged = boxAt(shape, face, local);
        if (merged == null) return null;
        // Clipping comes before the depth and the candidates, so every offset below is measured
        // against the unobstructed part of the face.
        merged = clipObstructed(shape, merged, face);

        class_2350.class_2351 a = face.method_10166();
        // Depth is the shift along the face axis relative to the neighbouring cell. A positive
        // face whose top is at 0.5 gives snap(0.5 - 1) = -0.5, which lowers the block half a cell
        // onto the slab. A negative face at 0.5 gives 0.5.
        double depth = depth(merged, face);
        // When the outline passes the method_9614 test, only the depth shift is returned, and no
        // backing or fit check runs.
        if (class_2248.method_9614(shape)) return along(a, depth);

        // Plane is in world coordinates, whereas depth is relative to the neighbour; backed needs
        // the world value to project points.
        double plane = plane(pos, merged, face);
        // Offsets are relative to this neighbouring cell, which the placed block occupies before
        // shifting.
        class_2338 above = pos.method_10093(face);
        class_238 support = footprint(state);
        List<class_243> candidates = candidates(merged, a, depth);
        // The core is tried first and returned at once if it is backed and fits, even when it is
        // neither supported nor centred.
        class_243 core = core(shape, face, local, depth);
        if (core != null && backed(level, pos, surface, above, support, core, a, plane, face) && fits(level, above, state, core)) {
            return core;
        }
        // The core is appended after the unshifted and centred candidates unless it equals one of
        // them, so the passes below may test it again.
        addCore(candidates, shape, face, local, depth);
        // The first pass takes the first candidate whose whole footprint lies within the merged
        // face, in the order unshifted, centred, core.
        for (class_243 candidate : candidates) {
            if (supportedAt(merged, a, support, candidate)
                    && backed(level, pos, surface, above, support, candidate, a, plane, face) && fits(level, above, state, candidate)) return candidate;
        }
        // The second pass runs only if the first found nothing, and accepts a footprint that
        // overhangs but is centred on the face.
        for (class_243 candidate : candidates) {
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
    public static class_243 mountOffsetFor(class_1937 level, class_2338 pos, class_2350 face, class_243 hit, class_243 centre, boolean tight) {
        class_243 local = hit.method_1023(pos.method_10263(), pos.method_10264(), pos.method_10260());
        Surface surface = surfaceAt(level, pos, null, false);
        class_265 shape = surface.outline();
        class_238 merged = boxAt(shape, face, local);
        // Unlike offsetFor, a missing face yields the zero offset rather than null.
        if (merged == null) return class_243.field_1353;
        merged = clipObstructed(shape, merged, face);

        class_2350.class_2351 a = face.method_10166();
        double depth = depth(merged, face);
        // With tight, a face at depth 0 (flush with the cell boundary) gives zero at once, without
        // any backing test.
        if (depth == 0 && tight) return class_243.field_1353;
        double plane = plane(pos, merged, face);
        // Lu is field_11052 when a is field_11048 and field_11048 otherwise. Lv is field_11052
        // when a is field_11051 and field_11051 otherwise. This keeps the three axes distinct for
        // every face.
        class_2350.class_2351 lu = a == class_2350.class_2351.field_11048 ? class_2350.class_2351.field_11052 : class_2350.class_2351.field_11048;
        class_2350.class_2351 lv = a == class_2350.class_2351.field_11051 ? class_2350.class_2351.field_11052 : class_2350.class_2351.field_11051;
        // Fill keeps the entity's lateral position and only moves it to the face's depth.
        class_243 fill = compose(a, depth, lu, 0.0, lv, 0.0);
        // Vanilla moves the world-space centre onto the merged face's lateral midpoint, snapped.
        // For example, cell coordinate 10, merged span 0..0.5 and centre 10.5 give snap(10 + 0.25
        // - 10.5) = -0.25.
        class_243 vanilla = compose(a, depth, lu,
                snap(lu.method_10173(pos.method_10263(), pos.method_10264(), pos.method_10260())
                        + (merged.method_1001(lu) + merged.method_990(lu)) * 0.5 - lu.method_10172(centre.field_1352, centre.field_1351, centre.field_1350)),
                lv,
                snap(lv.method_10173(pos.method_10263(), pos.method_10264(), pos.method_10260())
                        + (merged.method_1001(lv) + merged.method_990(lv)) * 0.5 - lv.method_10172(centre.field_1352, centre.field_1351, centre.field_1350)));
        // Fill is tried before vanilla; the first whose shifted centre, projected onto the face
        // plane, is backed is returned.
        for (class_243 candidate : List.of(fill, vanilla)) {
            class_243 point = onPlane(centre.field_1352 + candidate.field_1352, centre.field_1351 + candidate.field_1351,
                    centre.field_1350 + candidate.field_1350, a, plane);
            // Passing the clicked cell and its Surface lets supports reuse it instead of
            // rebuilding it for that cell.
            if (supports(level, pos, surface, point, face)) return candidate;
        }
        return class_243.field_1353;
    }

    /**
     * Offsets a hanging entity may take on the clicked face: those for the merged face under the click,
     * followed by those for the nearest face standing in front of it, if any.
     */
    public static List<class_243> hangingOffsetsFor(class_1937 level, class_2338 pos, class_2350 face, class_243 hit, class_238 part, boolean holes) {
        // The hit is made cell-local only for boxAt and frontBox; addHangingOffsets still receives
        // the world-space hit.
        class_243 local = hit.method_1023(pos.method_10263(), pos.method_10264(), pos.method_10260());
        class_265 shape = surfaceAt(level, pos, null, false).outline();
        class_238 merged = boxAt(shape, face, local);
        if (merged == null) return List.of();
        merged = clipObstructed(shape, merged, face);

        List<class_243> result = new ArrayList<>();
        // Each call gets its own empty cache because regionAt keys its cache by cell alone, and
        // the front face may lie on a different plane.
        addHangingOffsets(level, new HashMap<>(), result, pos, face, hit, merged, part, holes);

        // Offsets for a face standing in front of the clicked one come after those for the clicked
        // face, and repeats are dropped inside addHangingOffsets.
        class_238 behind = frontBox(shape, face, local, merged);
        if (behind == null) return result;
        addHangingOffsets(level, new HashMap<>(), result, pos, face, hit, behind, part, holes);
        return result;
    }

    /**
     * Appends one merged box's hanging offsets to {@code out}, skipping duplicates. With {@code holes}, the
     * shifts come from the backed regions of the cells around the part and each offset must still hold the
     * click and be fully covered; otherwise they come from the merged box's frame.
     */
    private static void addHangingOffsets(class_1937 level, Map<class_2338, class_265> cache, List<class_243> out,
            class_2338 pos, class_2350 face, class_243 hit, class_238 merged, class_238 part, boolean holes) {
        class_2350.class_2351 a = face.method_10166();
        class_2350.class_2351 lu = a == class_2350.class_2351.field_11048 ? class_2350.class_2351.field_11052 : class_2350.class_2351.field_11048;
        class_2350.class_2351 lv = a == class_2350.class_2351.field_11051 ? class_2350.class_2351.field_11052 : class_2350.class_2351.field_11051;
        // Sign is +1 for faces pointing along the positive axis and -1 otherwise, and picks which
        // edge of boxes and parts is compared.
        int sign = face.method_10171().method_10181();
        double plane = plane(pos, merged, face);
        // Fill moves the part along the face axis so that its back edge lies on the plane: the
        // part's min for a positive face, its max otherwise. For example, plane 65.5 and part min
        // 65.0 give 0.5.
        double fill = snap(plane - (sign > 0 ? part.method_1001(a) : part.method_990(a)));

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
            double extentU = part.method_990(lu) - part.method_1001(lu);
            double extentV = part.method_990(lv) - part.method_1001(lv);
            // The 1e-4 nudge against the face direction picks the cell layer just behind the
            // plane. For example, plane 65.0 on a positive face gives floor(64.9999) = 64.
            int aCell = (int) Math.floor(plane - sign * 0.0001);
            // The scan spans the part widened by its own extent on each side, which matches the
            // cap addShift puts on shift size.
            for (int uCell = (int) Math.floor(part.method_1001(lu) - extentU);
                    uCell <= (int) Math.floor(part.method_990(lu) + extentU); uCell++) {
                for (int vCell = (int) Math.floor(part.method_1001(lv) - extentV);
                        vCell <= (int) Math.floor(part.method_990(lv) + extentV); vCell++) {
                    class_2338 cell = cellAt(a, aCell, lu, uCell, lv, vCell);
                    // Unloaded cells contribute no edges and are never built.
                    if (!level.method_22340(cell)) continue;
                    // Flattened regions hold lu in their first coordinate and lv in their third,
                    // so only those fields are read. Adding the cell index makes them world-space
                    // again.
                    for (class_238 box : regionAt(level, cache, cell, face, plane).method_1090()) {
                        // Each backed box gives up to four shifts, aligning either edge of the
                        // part with either edge of the box on each axis.
                        addShift(du, uCell + box.field_1323 - part.method_1001(lu), extentU);
                        addShift(du, uCell + box.field_1320 - part.method_990(lu), extentU);
                        addShift(dv, vCell + box.field_1321 - part.method_1001(lv), extentV);
                        addShift(dv, vCell + box.field_1324 - part.method_990(lv), extentV);
                    }
                }
            }
        } else {
            // Without holes, the frame is simply the merged face converted to world coordinates on
            // each lateral axis.
            double partMin = lu.method_10173(pos.method_10263(), pos.method_10264(), pos.method_10260()) + merged.method_1001(lu);
            double partMax = lu.method_10173(pos.method_10263(), pos.method_10264(), pos.method_10260()) + merged.method_990(lu);
            double partMinV = lv.method_10173(pos.method_10263(), pos.method_10264(), pos.method_10260()) + merged.method_1001(lv);
            double partMaxV = lv.method_10173(pos.method_10263(), pos.method_10264(), pos.method_10260()) + merged.method_990(lv);
            du = frameShifts(part, lu, partMin, partMax);
            dv = frameShifts(part, lv, partMinV, partMaxV);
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
            class_243 candidate = compose(a, fill, lu, du.get(pair[0]), lv, dv.get(pair[1]));
            // Out may already hold offsets from an earlier face, so an offset already there is
            // skipped.
            if (out.contains(candidate)) continue;
            if (holes) {
                // Bounds are the part moved by the candidate. With holes it must still contain the
                // hit laterally and be fully backed in every loaded cell it overlaps.
                class_238 bounds = part.method_997(candidate);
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
    private static List<Double> frameShifts(class_238 hanging, class_2350.class_2351 axis, double low, double high) {
        // The part's own span along the axis, in the same world coordinates as low and high.
        double halfLow = hanging.method_1001(axis);
        double halfHigh = hanging.method_990(axis);
        List<Double> shifts = new ArrayList<>(4);
        // Zero leads the list only when the part already fits the frame.
        if (halfLow >= low - 1.0e-4 && halfHigh <= high + 1.0e-4) shifts.add(0.0);
        // Centring shift: frame 10..11 and part 10.5..11 give snap((21 - 21.5) * 0.5) = -0.25.
        addFrameShift(shifts, snap((low + high - halfLow - halfHigh) * 0.5));
        double l = snap(low - halfLow);
        double h = snap(high - halfHigh);
        // L aligns the part's min with low and h its max with high; the smaller in size goes
        // first, with ties favouring l. In the example above, l = -0.5 and h = 0, so h repeats
        // zero and only -0.5 is added.
        addFrameShift(shifts, Math.abs(l) <= Math.abs(h) ? l : h);
        addFrameShift(shifts, Math.abs(l) <= Math.abs(h) ? h : l);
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
    private static boolean holds(class_238 box, class_243 local, class_2350.class_2351 lu, class_2350.class_2351 lv) {
        // Both the point and the box are world-space here: callers pass the world hit and the
        // shifted world bounds.
        double u = lu.method_10172(local.field_1352, local.field_1351, local.field_1350);
        double v = lv.method_10172(local.field_1352, local.field_1351, local.field_1350);
        return u >= box.method_1001(lu) - 1.0e-4 && u <= box.method_990(lu) + 1.0e-4
                && v >= box.method_1001(lv) - 1.0e-4 && v <= box.method_990(lv) + 1.0e-4;
    }

    /**
     * The merged face standing furthest out in front of the clicked one, preferring on ties the box nearest
     * the hit laterally; {@code null} if there is none.
     */
    @Nullable
    private static class_238 frontBox(class_265 shape, class_2350 face, class_243 local, class_238 merged) {
        class_2350.class_2351 a = face.method_10166();
        int sign = face.method_10171().method_10181();
        // Baseline is the clicked face's plane in cell-local terms along the face axis.
        double baseline = sign > 0 ? merged.method_990(a) : merged.method_1001(a);
        class_238 box = null;
        double surface = baseline;
        double miss = Double.MAX_VALUE;
        for (class_238 candidate : shape.method_1090()) {
            // Face0 is the candidate's outer face in the face direction.
            double face0 = sign > 0 ? candidate.method_990(a) : candidate.method_1001(a);
            double gap = lateralDistance(candidate, a, local);
            // Deeper means further out along the face direction by more than 1e-4.
            boolean deeper = sign > 0 ? face0 > surface + 1.0e-4 : face0 < surface - 1.0e-4;
            // Ties only count once a face in front of the clicked one has been found.
            boolean tie = Math.abs(face0 - surface) <= 1.0e-4 && Math.abs(surface - baseline) > 1.0e-4;
            // Precedence makes this deeper || (tie && gap < miss); a nearer box on the same front
            // plane replaces the current one.
            if (deeper || tie && gap < miss) {
                surface = face0;
                box = candidate;
                miss = gap;
            }
        }
        // Null when no box stands out past the clicked face.
        if (box == null) return null;
        // The chosen box's centre moved onto its face plane acts as a new hit, so boxAt merges the
        // faces coplanar with it there.
        class_243 plane = onPlane(box.method_1005().field_1352, box.method_1005().field_1351, box.method_1005().field_1350, a, surface);
        class_238 frontMerged = boxAt(shape, face, plane);
        // The front face gets the same clipping as the clicked one before its offsets are built.
        return frontMerged == null ? null : clipObstructed(shape, frontMerged, face);
    }

    /** Total distance between a click and a box along the axes perpendicular to the face: 0 when covered. */
    private static double lateralDistance(class_238 box, class_2350.class_2351 a, class_243 point) {
        double sum = 0.0;
        for (class_2350.class_2351 axis : class_2350.class_2351.values()) {
            if (axis == a) continue;
            double value = axis.method_10172(point.field_1352, point.field_1351, point.field_1350);
            // Each lateral axis adds how far the point lies outside the span. For example, span
            // 0..0.5 and value 0.7 add 0.2.
            sum += Math.max(0.0, Math.max(box.method_1001(axis) - value, value - box.method_990(axis)));
        }
        return sum;
    }

    /** Whether any part of the box's back face is backed by a surface in the loaded cells behind it. */
    public static boolean touches(class_1937 level, class_2350 face, class_238 box) {
        int sign = face.method_10171().method_10181();
        // The plane is the box's back face (its min for a positive face, its max otherwise), so
        // the cell layer behind the box is tested.
        double plane = sign > 0 ? box.method_1001(face.method_10166()) : box.method_990(face.method_10166());
        return touches(level, new HashMap<>(), face, plane, box);
    }

    /**
     * Any overlap is enough: returns true at the first loaded cell whose region shares area with
     * the box's slice.
     */
    private static boolean touches(class_1937 level, Map<class_2338, class_265> cache, class_2350 face, double plane, class_238 box) {
        class_2350.class_2351 a = face.method_10166();
        class_2350.class_2351 lu = a == class_2350.class_2351.field_11048 ? class_2350.class_2351.field_11052 : class_2350.class_2351.field_11048;
        class_2350.class_2351 lv = a == class_2350.class_2351.field_11051 ? class_2350.class_2351.field_11052 : class_2350.class_2351.field_11051;
        // Same nudge as in addHangingOffsets: picks the cell layer just behind the plane.
        int aCell = (int) Math.floor(plane - face.method_10171().method_10181() * 0.0001);
        // The 1e-4 nudges stop a box edge lying on a cell boundary from reaching the next cell.
        // For example, span 3.0..5.0 scans cells 3 and 4.
        for (int u = (int) Math.floor(box.method_1001(lu) + 0.0001); u <= (int) Math.floor(box.method_990(lu) - 0.0001); u++) {
            for (int v = (int) Math.floor(box.method_1001(lv) + 0.0001); v <= (int) Math.floor(box.method_990(lv) - 0.0001); v++) {
                class_2338 pos = cellAt(a, aCell, lu, u, lv, v);
                if (!level.method_22340(pos)) continue;
                // The box's slice is clipped to this cell, made cell-local and shrunk by 1e-4 on
                // each side.
                double minU = Math.max(box.method_1001(lu), u) - u + 0.0001;
                double maxU = Math.min(box.method_990(lu), u + 1) - u - 0.0001;
                double minV = Math.max(box.method_1001(lv), v) - v + 0.0001;
                double maxV = Math.min(box.method_990(lv), v + 1) - v - 0.0001;
                // A slice left with no width after shrinking has no area and is skipped.
                if (maxU <= minU || maxV <= minV) continue;
                // Built flat like the regions, with lu first and lv third, so the two shapes can
                // be compared directly.
                class_265 wanted = class_259.method_1081(minU, 0, minV, maxU, 1, maxV);
                if (class_259.method_1074(wanted, regionAt(level, cache, pos, face, plane), class_247.field_16896)) return true;
            }
        }
        return false;
    }

    /** Whether the box is fully seated: every layer cell inside is loaded and carries the surface on its face. */
    public static boolean covers(class_1937 level, class_2350 face, class_238 box) {
        int sign = face.method_10171().method_10181();
        double plane = sign > 0 ? box.method_1001(face.method_10166()) : box.method_990(face.method_10166());
        return covers(level, new HashMap<>(), face, plane, box);
    }

    /**
     * Unlike touches, an unloaded cell fails the check at once, and every cell must pass rather
     * than any one.
     */
    private static boolean covers(class_1937 level, Map<class_2338, class_265> cache, class_2350 face, double plane, class_238 box) {
        class_2350.class_2351 a = face.method_10166();
        class_2350.class_2351 lu = a == class_2350.class_2351.field_11048 ? class_2350.class_2351.field_11052 : class_2350.class_2351.field_11048;
        class_2350.class_2351 lv = a == class_2350.class_2351.field_11051 ? class_2350.class_2351.field_11052 : class_2350.class_2351.field_11051;
        int aCell = (int) Math.floor(plane - face.method_10171().method_10181() * 0.0001);
        for (int u = (int) Math.floor(box.method_1001(lu) + 0.0001); u <= (int) Math.floor(box.method_990(lu) - 0.0001); u++) {
            for (int v = (int) Math.floor(box.method_1001(lv) + 0.0001); v <= (int) Math.floor(box.method_990(lv) - 0.0001); v++) {
                class_2338 pos = cellAt(a, aCell, lu, u, lv, v);
                if (!level.method_22340(pos)) return false;
                // Shrunk slightly so that flush edges don't count as overlap.
                double minU = Math.max(box.method_1001(lu), u) - u + 0.0001;
                double maxU = Math.min(box.method_990(lu), u + 1) - u - 0.0001;
                double minV = Math.max(box.method_1001(lv), v) - v + 0.0001;
                double maxV = Math.min(box.method_990(lv), v + 1) - v - 0.0001;
                if (maxU <= minU || maxV <= minV) continue;
                class_265 among = class_259.method_1081(minU, 0, minV, maxU, 1, maxV);
                // Returns false at the first cell where the test reports part of the slice that
                // its region does not carry.
                if (class_259.method_1074(among, regionAt(level, cache, pos, face, plane), class_247.field_16886)) return false;
            }
        }
        return true;
    }

    /**
     * The cell's region on the given plane, flattened to its two lateral axes: outline boxes whose face lies on
     * the plane, intersected with the support and matching plates just behind it. Cached per cell.
     */
    private static class_265 regionAt(class_1937 level, Map<class_2338, class_265> cache, class_2338 pos, class_2350 face, double plane) {
        // The cache key is the cell alone, so one map must only ever serve a single face and
        // plane.
        class_265 known = cache.get(pos);
        if (known != null) return known;
        class_2350.class_2351 a = face.method_10166();
        class_2350.class_2351 lu = a == class_2350.class_2351.field_11048 ? class_2350.class_2351.field_11052 : class_2350.class_2351.field_11048;
        class_2350.class_2351 lv = a == class_2350.class_2351.field_11051 ? class_2350.class_2351.field_11052 : class_2350.class_2351.field_11051;
        int sign = face.method_10171().method_10181();
        // Depth is the plane in cell-local terms along the face axis. For example, plane 65.5 in
        // cell 65 gives 0.5.
        double depth = plane - a.method_10173(pos.method_10263(), pos.method_10264(), pos.method_10260());
        Surface surface = surfaceAt(level, pos, null, false);
        class_265 layer = class_259.method_1073();
        for (class_238 box : surface.outline().method_1090()) {
            // Only outline boxes whose outer face lies on the plane are flattened into the layer.
            if (Math.abs((sign > 0 ? box.method_990(a) : box.method_1001(a)) - depth) <= 1.0e-4) {
                layer = class_259.method_1084(layer, flat(box, lu, lv));
            }
        }
        // Backing is gathered only when some outline face lies on the plane; otherwise the empty
        // layer is cached as is.
        if (!layer.method_1110()) {
            // Probe sits 2e-4 behind the plane, so backing must reach into the material behind the
            // face rather than just touch it.
            double probe = depth - sign * 0.0001 * 2;
            class_265 backing = class_259.method_1073();
            for (class_238 box : surface.support().method_1090()) {
                if (box.method_1001(a) <= probe && probe <= box.method_990(a)) backing = class_259.method_1084(backing, flat(box, lu, lv));
            }
            for (Plate plate : surface.plates()) {
                // Only plates backing this same face count as backing.
                if (plate.face() != face) continue;
                for (class_238 box : plate.shape().method_1090()) {
                    if (box.method_1001(a) <= probe && probe <= box.method_990(a)) backing = class_259.method_1084(backing, flat(box, lu, lv));
                }
            }
            // Only outline area that is also backed survives, so an outline face with nothing
            // behind it yields an empty region.
            layer = class_259.method_1072(layer, backing, class_247.field_16896);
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
        if (Math.abs(snapped) <= cap + 1.0e-4 && !deltas.contains(snapped)) deltas.add(snapped);
    }

    /**
     * Each value goes to its axis's ordinal, so any assignment of a, lu and lv gives the right
     * cell.
     */
    private static class_2338 cellAt(class_2350.class_2351 a, int aValue, class_2350.class_2351 lu, int uValue,
                                     class_2350.class_2351 lv, int vValue) {
        int[] coords = new int[3];
        coords[a.ordinal()] = aValue;
        coords[lu.ordinal()] = uValue;
        coords[lv.ordinal()] = vValue;
        return new class_2338(coords[0], coords[1], coords[2]);
    }

    /** Every backed block offset on the clicked face that is supported, centred, or the face's core. */
    public static List<class_243> candidatesFor(class_1937 level, class_2338 pos, class_2350 face, class_243 hit, class_2680 state, Surface surface) {
        class_243 local = hit.method_1023(pos.method_10263(), pos.method_10264(), pos.method_10260());
        class_265 shape = surface.outline();
        class_238 merged = boxAt(shape, face, local);
        if (merged == null) return List.of();
        merged = clipObstructed(shape, merged, face);

        class_2350.class_2351 a = face.method_10166();
        double depth = depth(merged, face);
        // A full-cube outline again yields just the depth shift, as the only candidate.
        if (class_2248.method_9614(shape)) return List.of(along(a, depth));

        double plane = plane(pos, merged, face);
        class_2338 above = pos.method_10093(face);
        class_238 support = footprint(state);
        List<class_243> accepted = new ArrayList<>(3);
        List<class_243> candidates = candidates(merged, a, depth);
        // The core is kept so candidates can be matched against it, since addCore may have added
        // it after the unshifted and centred ones.
        class_243 core = core(shape, face, local, depth);
        addCore(candidates, shape, face, local, depth);
        for (class_243 candidate : candidates) {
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
    public static class_243 restingFor(class_1937 level, class_2338 pos, class_2350 face, class_243 hit, class_2680 state, Surface surface, class_243 offset) {
        class_243 local = hit.method_1023(pos.method_10263(), pos.method_10264(), pos.method_10260());
        class_265 shape = surface.outline();
        // A full-cube outline yields null here, whereas the other entry points return a depth-only
        // offset.
        if (class_2248.method_9614(shape)) return null;
        // The merged face is not clipped here, so the resting test uses the whole coplanar face.
        class_238 merged = boxAt(shape, face, local);
        if (merged == null) return null;
        class_2350.class_2351 a = face.method_10166();
        // Only the face-axis component is replaced, with the face's depth; the lateral shift comes
        // from the given offset.
        class_243 candidate = switch (a) {
            case field_11048 -> new class_243(depth(merged, face), offset.field_1351, offset.field_1350);
            case field_11052 -> new class_243(offset.field_1352, depth(merged, face), offset.field_1350);
            case field_11051 -> new class_243(offset.field_1352, offset.field_1351, depth(merged, face));
        };
        class_238 support = footprint(state);
        // The footprint must rest on the face before backing is checked.
        if (!restsOn(merged, a, support, candidate)) return null;
        return backed(level, pos, surface, pos.method_10093(face), support, candidate, a,
                plane(pos, merged, face), face) ? candidate : null;
    }

    /** Whether, on each lateral axis, the shifted footprint lies within the box or is centred on it. */
    private static boolean restsOn(class_238 merged, class_2350.class_2351 a, class_238 support, class_243 candidate) {
        for (class_2350.class_2351 lateral : class_2350.class_2351.values()) {
            if (lateral == a) continue;
            double shift = lateral.method_10172(candidate.field_1352, candidate.field_1351, candidate.field_1350);
            // Within and centred are judged per axis, so a footprint may be within the face on one
            // axis and only centred on the other.
            boolean hangs = support.method_1001(lateral) + shift >= merged.method_1001(lateral) - 1.0e-4
                    && support.method_990(lateral) + shift <= merged.method_990(lateral) + 1.0e-4;
            boolean centred = Math.abs((support.method_1001(lateral) + support.method_990(lateral)) / 2 + shift
                    - (merged.method_1001(lateral) + merged.method_990(lateral)) / 2) <= 1.0e-4;
            if (!hangs && !centred) return false;
        }
        return true;
    }

    /** Whether the footprint's centre, shifted by the candidate and projected onto the face plane, is backed. */
    private static boolean backed(class_1937 level, class_2338 pos, Surface surface, class_2338 above,
                                  class_238 support, class_243 candidate, class_2350.class_2351 a, double plane, class_2350 face) {
        // The footprint centre plus the neighbour cell and the candidate is the world point where
        // the placed block's centre would sit, which is then projected onto the face plane.
        class_243 center = support.method_1005();
        class_243 point = onPlane(above.method_10263() + center.field_1352 + candidate.field_1352,
                above.method_10264() + center.field_1351 + candidate.field_1351,
                above.method_10260() + center.field_1350 + candidate.field_1350, a, plane);
        return supports(level, pos, surface, point, face);
    }

    /** The centring offset from {@link #centreOn} (zero if none), followed by the face's core offset if any. */
    public static List<class_243> centresOn(class_1937 level, class_2338 pos, class_2350 face, class_243 hit, class_2680 state) {
        List<class_243> result = new ArrayList<>(2);
        class_243 narrow = centreOn(level, pos, face, hit, state);
        // A missing centring offset becomes zero, so the list always starts with one entry.
        result.add(narrow == null ? class_243.field_1353 : narrow);
        class_243 local = hit.method_1023(pos.method_10263(), pos.method_10264(), pos.method_10260());
        // The core uses the outline alone and depth 0, so it carries no face-axis shift.
        addCore(result, shapeAt(level, pos), face, local, 0.0);
        return result;
    }

    /** The lateral offset that keeps the block on the clicked face, or centres it there, or {@code null}. */
    @Nullable
    public static class_243 centreOn(class_1937 level, class_2338 pos, class_2350 face, class_243 hit, class_2680 state) {
        class_243 local = hit.method_1023(pos.method_10263(), pos.method_10264(), pos.method_10260());
        // Works on the outline alone: only lateral geometry is checked here, with no backing or
        // overlay fit.
        class_265 shape = shapeAt(level, pos);
        class_238 merged = boxAt(shape, face, local);
        if (merged == null) return null;
        merged = clipObstructed(shape, merged, face);
        class_2350.class_2351 a = face.method_10166();
        // A full-cube outline gives zero without testing candidates.
        if (class_2248.method_9614(shape)) return class_243.field_1353;

        class_238 support = footprint(state);
        // Depth 0 keeps the returned offsets purely lateral.
        List<class_243> candidates = candidates(merged, a, 0.0);
        for (class_243 candidate : candidates) {
            if (supportedAt(merged, a, support, candidate)) return candidate;
        }
        for (class_243 candidate : candidates) {
            if (centredOn(merged, a, support, candidate)) return candidate;
        }
        return null;
    }

    /** Whether the state at this offset doesn't collide with the overlays at the position. */
    public static boolean fits(class_1937 level, class_2338 pos, class_2680 state, class_243 offset) {
        // The placed state's shape at the offset is tested against the overlays at pos; the null
        // and false arguments are passed as they stand.
        return !Overlays.collides(level, pos, OverlayShapes.of(state, offset), null, false);
    }

    /** The unshifted offset, then the snapped offset centring a block on the face box, both at the given depth. */
    private static List<class_243> candidates(class_238 box, class_2350.class_2351 a, double depth) {
        class_2350.class_2351 lu = null;
        class_2350.class_2351 lv = null;
        // Lu and lv become the two axes other than a, in the order values() lists them.
        for (class_2350.class_2351 axis : class_2350.class_2351.values()) {
            if (axis != a) {
                if (lu == null) lu = axis;
                else lv = axis;
            }
        }
        List<class_243> result = new ArrayList<>(2);
        result.add(compose(a, depth, lu, 0.0, lv, 0.0));
        // The centred offset snaps each midpoint shift. A face spanning 0..0.5 gives 0.25 - 0.5 =
        // -0.25, which moves a cell-centred footprint onto the face's middle.
        result.add(compose(a, depth, lu, snap(midpoint(box, lu)), lv, snap(midpoint(box, lv))));
        return result;
    }

    private static void addCore(List<class_243> candidates, class_265 shape, class_2350 face, class_243 local, double depth) {
        class_243 core = core(shape, face, local, depth);
        // The core is only appended when it exists and differs from every existing candidate,
        // keeping the list free of repeats.
        if (core != null && !candidates.contains(core)) candidates.add(core);
    }

    /**
     * The offset centring a block on the uncovered part of the merged face shared by all its maximal
     * rectangles; {@code null} if there are fewer than two rectangles or they share no area.
     */
    @Nullable
    private static class_243 core(class_265 shape, class_2350 face, class_243 local, double depth) {
        // Recomputes the merged face without clipping, so the core may lie under boxes standing in
        // front of the clipped one.
        class_238 merged = boxAt(shape, face, local);
        if (merged == null) return null;
        class_2350.class_2351 a = face.method_10166();
        class_2350.class_2351 lu = a == class_2350.class_2351.field_11048 ? class_2350.class_2351.field_11052 : class_2350.class_2351.field_11048;
        class_2350.class_2351 lv = a == class_2350.class_2351.field_11051 ? class_2350.class_2351.field_11052 : class_2350.class_2351.field_11051;
        int sign = face.method_10171().method_10181();
        // Line is the merged face's plane.
        double line = sign > 0 ? merged.method_990(a) : merged.method_1001(a);

        class_265 collar = class_259.method_1073();
        class_265 covered = class_259.method_1073();
        for (class_238 box : shape.method_1090()) {
            double boxLine = sign > 0 ? box.method_990(a) : box.method_1001(a);
            double boxOther = sign > 0 ? box.method_1001(a) : box.method_990(a);
            // Boxes whose outer face is on the plane and which sit within the merged face
            // laterally form the collar.
            boolean lies = Math.abs(boxLine - line) <= 1.0e-4
                    && box.method_1001(lu) >= merged.method_1001(lu) - 1.0e-4
                    && box.method_990(lu) <= merged.method_990(lu) + 1.0e-4
                    && box.method_1001(lv) >= merged.method_1001(lv) - 1.0e-4
                    && box.method_990(lv) <= merged.method_990(lv) + 1.0e-4;
            if (lies) collar = class_259.method_1084(collar, flat(box, lu, lv));
            else if (Math.abs(boxOther - line) <= 1.0e-4) covered = class_259.method_1084(covered, flat(box, lu, lv));
        }
        // Removing the covered area leaves only the exposed part of the merged face.
        collar = class_259.method_1072(collar, covered, class_247.field_16886);
        if (collar.method_1110()) return null;
        List<class_238> among = Blocklogging.maximalBoxes(collar);
        // With fewer than two maximal rectangles the exposed area has no separate core, so the
        // caller's other candidates suffice.
        if (among.size() < 2) return null;
        // Intersection of all maximal rectangles.
        double minU = 0;
        double maxU = 1;
        double minV = 0;
        double maxV = 1;
        // Flattened boxes hold lu in their first coordinate and lv in their third, which is why
        // those fields bound the intersection.
        for (class_238 box : among) {
            minU = Math.max(minU, box.field_1323);
            maxU = Math.min(maxU, box.field_1320);
            minV = Math.max(minV, box.field_1321);
            maxV = Math.min(maxV, box.field_1324);
        }
        // An intersection with no width or height on either axis yields no core.
        if (maxU - minU <= 1.0e-4 || maxV - minV <= 1.0e-4) return null;
        // The intersection's centre relative to the cell centre. For example, lu 0.25..0.75 and lv
        // 0..0.5 give shifts 0 and -0.25.
        return compose(a, depth, lu, snap((minU + maxU) * 0.5 - 0.5), lv, snap((minV + maxV) * 0.5 - 0.5));
    }

    private static class_265 flat(class_238 box, class_2350.class_2351 lu, class_2350.class_2351 lv) {
        // Puts lu in the first coordinate and lv in the third, with the middle spanning 0..1, so
        // shapes from different depths can be united and intersected.
        return class_259.method_1081(box.method_1001(lu), 0, box.method_1001(lv), box.method_990(lu), 1, box.method_990(lv));
    }

    /**
     * Places each value at its axis's ordinal, so the vector is right for any face axis.
     */
    private static class_243 compose(class_2350.class_2351 a, double aValue, class_2350.class_2351 lu, double uValue,
                                     class_2350.class_2351 lv, double vValue) {
        double[] coords = new double[3];
        coords[a.ordinal()] = aValue;
        coords[lu.ordinal()] = uValue;
        coords[lv.ordinal()] = vValue;
        return new class_243(coords[0], coords[1], coords[2]);
    }

    /** An offset that moves only along the face axis. */
    private static class_243 along(class_2350.class_2351 a, double depth) {
        // Passes the same two lateral axes as the ternaries elsewhere, both with zero shift.
        return compose(a, depth,
                a == class_2350.class_2351.field_11048 ? class_2350.class_2351.field_11052 : class_2350.class_2351.field_11048, 0.0,
                a == class_2350.class_2351.field_11051 ? class_2350.class_2351.field_11052 : class_2350.class_2351.field_11051, 0.0);
    }

    /** Whether the offset puts the footprint's centre exactly over the face box's centre (to 1e-4). */
    private static boolean centredOn(class_238 box, class_2350.class_2351 a, class_238 support, class_243 offset) {
        for (class_2350.class_2351 axis : class_2350.class_2351.values()) {
            if (axis == a) continue;
            double shift = axis.method_10172(offset.field_1352, offset.field_1351, offset.field_1350);
            // The footprint's centre shifted by the offset on this axis must match the box's
            // centre.
            double centre = (support.method_1001(axis) + support.method_990(axis)) / 2 + shift;
            double targetCentre = (box.method_1001(axis) + box.method_990(axis)) / 2;
            if (Math.abs(centre - targetCentre) > 1.0e-4) return false;
        }
        return true;
    }

    /** Whether the offset leaves the footprint inside the face box on all lateral axes (to 1e-4). */
    private static boolean supportedAt(class_238 box, class_2350.class_2351 a, class_238 support, class_243 offset) {
        for (class_2350.class_2351 axis : class_2350.class_2351.values()) {
            if (axis == a) continue;
            double shift = axis.method_10172(offset.field_1352, offset.field_1351, offset.field_1350);
            // The shifted footprint span. For example, footprint 0.25..0.75 shifted by 0.25 on a
            // face spanning 0.5..1 gives 0.5..1, which is within.
            double from = support.method_1001(axis) + shift;
            double to = support.method_990(axis) + shift;
            if (from < box.method_1001(axis) - 1.0e-4 || to > box.method_990(axis) + 1.0e-4) return false;
        }
        return true;
    }

    private static double midpoint(class_238 box, class_2350.class_2351 axis) {
        // Box midpoint minus the cell centre: the shift that centres a cell-centred footprint on
        // the box.
        return (box.method_1001(axis) + box.method_990(axis)) * 0.5 - 0.5;
    }

    private static double depth(class_238 merged, class_2350 face) {
        class_2350.class_2351 a = face.method_10166();
        int sign = face.method_10171().method_10181();
        // Outer face of the merged box along the face axis.
        double depth = sign > 0 ? merged.method_990(a) : merged.method_1001(a);
        // Positive faces subtract 1 because the neighbouring cell starts one cell further along;
        // negative faces keep the value as it is.
        return snap(depth - (sign > 0 ? 1 : 0));
    }

    /** Whether a loaded cell behind the point presents a backed surface at it for the given face. */
    public static boolean supports(class_1937 level, class_243 point, class_2350 face) {
        // With no known cell, every touched cell's Surface is built afresh.
        return supports(level, null, null, point, face);
    }

    /**
     * Whether the point (in world coordinates) is backed by the surface of one of the loaded cells it
     * touches just behind the face; {@code knownSurface} is reused for the cell {@code known}.
     */
    private static boolean supports(class_1937 level, @Nullable class_2338 known, @Nullable Surface knownSurface,
                                    class_243 point, class_2350 face) {
        class_2350.class_2351 a = face.method_10166();
        class_2350.class_2351 lu = a == class_2350.class_2351.field_11048 ? class_2350.class_2351.field_11052 : class_2350.class_2351.field_11048;
        class_2350.class_2351 lv = a == class_2350.class_2351.field_11051 ? class_2350.class_2351.field_11052 : class_2350.class_2351.field_11051;
        int[] coords = new int[3];
        // The face-axis cell is the one just behind the point, found by nudging 1e-4 against the
        // face direction.
        coords[a.ordinal()] = (int) Math.floor(a.method_10172(point.field_1352, point.field_1351, point.field_1350)
                - face.method_10171().method_10181() * 0.0001);
        // A point on a lateral cell boundary is tested in both neighbouring cells, so a face
        // spanning two cells can back it.
        for (int u : spanned(lu.method_10172(point.field_1352, point.field_1351, point.field_1350))) {
            for (int v : spanned(lv.method_10172(point.field_1352, point.field_1351, point.field_1350))) {
                coords[lu.ordinal()] = u;
                coords[lv.ordinal()] = v;
                class_2338 cell = new class_2338(coords[0], coords[1], coords[2]);
                // Unloaded cells are skipped, so a point touching only unloaded cells is not
                // backed.
                if (!level.method_22340(cell)) continue;
                // Reuses the known Surface for the clicked cell; any other cell gets its own.
                Surface surface = knownSurface != null && cell.equals(known) ? knownSurface : surfaceAt(level, cell, null, false);
                // The point is made local to the cell before backs tests it.
                if (backs(surface, point.method_1023(cell.method_10263(), cell.method_10264(), cell.method_10260()), face)) return true;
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
        if (fraction <= 0.0001) return new int[]{cell, cell - 1};
        if (fraction >= 0.9999) return new int[]{cell, cell + 1};
        return new int[]{cell};
    }

    private static boolean backs(Surface surface, class_243 local, class_2350 face) {
        class_2350.class_2351 a = face.method_10166();
        int sign = face.method_10171().method_10181();
        // Plane is the point's cell-local coordinate along the face axis, which an outline face
        // must match.
        double plane = a.method_10172(local.field_1352, local.field_1351, local.field_1350);
        // An outline face must lie on the point's plane and cover it laterally.
        boolean seen = false;
        for (class_238 box : surface.outline().method_1090()) {
            double face0 = sign > 0 ? box.method_990(a) : box.method_1001(a);
            if (Math.abs(face0 - plane) <= 1.0e-4 && within(box, a, local)) {
                seen = true;
                break;
            }
        }
        if (!seen) return false;
        // Then the support or a plate facing the same way must hold the point just behind that plane.
        double probe = plane - sign * 0.0001 * 2;
        // Support is checked first; plates only count when they back this face.
        if (contains(surface.support(), a, probe, local)) return true;
        for (Plate plate : surface.plates()) {
            if (plate.face() == face && contains(plate.shape(), a, probe, local)) return true;
        }
        return false;
    }

    private static boolean contains(class_265 shape, class_2350.class_2351 a, double probe, class_243 local) {
        for (class_238 box : shape.method_1090()) {
            // Strict bounds mean a box must extend beyond the probe on both sides along the face
            // axis, not just end there.
            if (probe > box.method_1001(a) && probe < box.method_990(a) && within(box, a, local)) return true;
        }
        return false;
    }

    /** The world coordinate of the merged box's face along the face axis. */
    private static double plane(class_2338 pos, class_238 merged, class_2350 face) {
        class_2350.class_2351 a = face.method_10166();
        // For example, a cell at 64 on the face axis with merged max 0.5 on a positive face gives
        // 64.5.
        double depth = face.method_10171().method_10181() > 0 ? merged.method_990(a) : merged.method_1001(a);
        return a.method_10173(pos.method_10263(), pos.method_10264(), pos.method_10260()) + depth;
    }

    /**
     * Only the face-axis coordinate is replaced; the lateral ones are kept.
     */
    private static class_243 onPlane(double x, double y, double z, class_2350.class_2351 a, double value) {
        return switch (a) {
            case field_11048 -> new class_243(value, y, z);
            case field_11052 -> new class_243(x, value, z);
            case field_11051 -> new class_243(x, y, value);
        };
    }

    /** The bounds of the placed state's outline, or a centred half-size box when it has none. */
    private static class_238 footprint(class_2680 state) {
        // The shape is taken from class_2682.field_12294 at class_2338.field_10980, so it depends
        // only on the state and not on the caller's level or position.
        class_265 shape = state.method_26172(class_2682.field_12294, class_2338.field_10980, class_3726.method_16194());
        // A non-empty outline is reduced to its overall bounds, which is the footprint every fit
        // and support test uses.
        return shape.method_1110() ? new class_238(0.25, 0.25, 0.25, 0.75, 0.75, 0.75) : shape.method_1107();
    }

    /**
     * The face box with the lateral spans of boxes standing out in front of its face clipped away, where
     * those boxes overlap it across the other lateral axis.
     */
    private static class_238 clipObstructed(class_265 shape, class_238 merged, class_2350 face) {
        class_2350.class_2351 a = face.method_10166();
        int sign = face.method_10171().method_10181();
        double line = sign > 0 ? merged.method_990(a) : merged.method_1001(a);
        class_238 result = merged;
        for (class_238 box : shape.method_1090()) {
            // Sticking means the box starts at or beyond the plane in the face direction.
            boolean sticking = sign > 0 ? box.method_1001(a) >= line - 1.0e-4 : box.method_990(a) <= line + 1.0e-4;
            double otherLine = sign > 0 ? box.method_990(a) : box.method_1001(a);
            // Boxes not sticking out, and flat boxes lying on the plane, are left out; only boxes
            // with depth in front of the face clip it.
            if (!sticking || Math.abs(otherLine - line) <= 1.0e-4) continue;
            for (class_2350.class_2351 lateral : class_2350.class_2351.values()) {
                if (lateral == a) continue;
                class_2350.class_2351 across = remaining(a, lateral);
                // Clips only when the obstructing box spans the face's whole extent on the other
                // lateral axis; a box covering part of it is left alone.
                if (box.method_1001(across) > result.method_1001(across) + 1.0e-4
                        || box.method_990(across) < result.method_990(across) - 1.0e-4) continue;
                // Each lateral axis is clipped in turn, and later boxes work on the already
                // clipped result.
                result = clipInterval(result, lateral, box.method_1001(lateral), box.method_990(lateral));
            }
        }
        return result;
    }

    private static class_2350.class_2351 remaining(class_2350.class_2351 axis, class_2350.class_2351 ignored) {
        for (class_2350.class_2351 candidate : class_2350.class_2351.values()) {
            if (candidate != axis && candidate != ignored) return candidate;
        }
        // Only reached when no third axis exists, which needs axis and ignored to be the same.
        return ignored;
    }

    /** Keeps the larger part of {@code box} lying outside {@code [start, end]} along {@code axis}. */
    private static class_238 clipInterval(class_238 box, class_2350.class_2351 axis, double start, double end) {
        // Before and after are the parts of the box on either side of the interval. For example,
        // box 0..1 and interval 0.25..0.5 give 0.25 and 0.5, so 0.5..1 is kept.
        double before = Math.max(0, start - box.method_1001(axis));
        double after = Math.max(0, box.method_990(axis) - end);
        // When the interval covers the whole box, or neither side is left, the box is returned
        // unchanged.
        if (before <= 1.0e-4 && after <= 1.0e-4) return box;
        // Ties keep the part before the interval.
        double from = before >= after ? box.method_1001(axis) : end;
        double to = before >= after ? start : box.method_990(axis);
        return switch (axis) {
            case field_11048 -> new class_238(from, box.field_1322, box.field_1321, to, box.field_1325, box.field_1324);
            case field_11052 -> new class_238(box.field_1323, from, box.field_1321, box.field_1320, to, box.field_1324);
            case field_11051 -> new class_238(box.field_1323, box.field_1322, from, box.field_1320, box.field_1325, to);
        };
    }

    /**
     * Coplanar union of the boxes around the hit: starting from the hit box on the outermost face, coplanar
     * boxes touching the union are absorbed one at a time until none remain.
     */
    @Nullable
    private static class_238 boxAt(class_265 shape, class_2350 face, class_243 hit) {
        List<class_238> boxes = shape.method_1090();
        // An empty outline gives null, the case every caller handles as no face.
        if (boxes.isEmpty()) return null;
        class_2350.class_2351 a = face.method_10166();
        int sign = face.method_10171().method_10181();
        // The outermost face among the boxes under the hit.
        double plane = Double.NaN;
        for (class_238 box : boxes) {
            if (!within(box, a, hit)) continue;
            double face0 = sign > 0 ? box.method_990(a) : box.method_1001(a);
            // The first box under the hit sets the plane; later ones replace it only when further
            // out in the face direction.
            if (Double.isNaN(plane) || (sign > 0 ? face0 > plane : face0 < plane)) plane = face0;
        }
        // NaN still means no box lies under the hit laterally.
        if (Double.isNaN(plane)) return null;

        List<class_238> coplanar = new ArrayList<>();
        class_238 merged = null;
        for (class_238 box : boxes) {
            double face0 = sign > 0 ? box.method_990(a) : box.method_1001(a);
            if (Math.abs(face0 - plane) > 1.0e-4) continue;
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
                class_238 candidate = coplanar.get(i);
                if (touches(merged, candidate, a)) {
                    merged = merged.method_991(candidate);
                    coplanar.remove(i);
                    grew = true;
                    break;
                }
            }
        }
        return merged;
    }

    /** Whether two coplanar boxes touch or overlap in the two axes off the face axis. */
    private static boolean touches(class_238 merged, class_238 box, class_2350.class_2351 a) {
        for (class_2350.class_2351 axis : class_2350.class_2351.values()) {
            if (axis == a) continue;
            // Edges meeting within 1e-4 count as touching, so flush neighbours merge.
            if (merged.method_990(axis) < box.method_1001(axis) - 1.0e-4
                    || box.method_990(axis) < merged.method_1001(axis) - 1.0e-4) return false;
        }
        return true;
    }

    /** Whether the hit lies inside the box in the two axes off the face axis (to 1e-4). */
    private static boolean within(class_238 box, class_2350.class_2351 a, class_243 hit) {
        for (class_2350.class_2351 axis : class_2350.class_2351.values()) {
            if (axis == a) continue;
            double value = axis.method_10172(hit.field_1352, hit.field_1351, hit.field_1350);
            // Points on a box edge, within 1e-4, count as inside.
            if (value < box.method_1001(axis) - 1.0e-4 || value > box.method_990(axis) + 1.0e-4) return false;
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
    public record Surface(class_265 outline, class_265 support, List<Plate> plates) {
    }

    /** A pressure plate's shape and the face it backs. */
    public record Plate(class_265 shape, class_2350 face) {
    }
}
