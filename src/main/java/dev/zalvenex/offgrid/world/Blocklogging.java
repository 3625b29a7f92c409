/*
 * Decides whether an overlay state may sit inside a host state's cell and, if so, derives a cached
 * Blocklog: the overlay's outline, collision and support shapes with the host subtracted, plus the
 * free space the host leaves. Callers go through of or at, which check tags, registered host
 * predicates and offset rules before a ConcurrentHashMap lookup. A miss runs compute, or
 * computeLayer for layer states, and a rejected pair is cached as INVALID. fit and canArm search
 * the sixteen horizontal connection patterns of a connector for one that blocklogs. maximalBoxes
 * and the Occupancy prefix-sum grid support thins, which rejects overlays that the host would cut
 * across their width.
 */
package dev.zalvenex.offgrid.world;

import dev.zalvenex.offgrid.OffgridTags;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiPredicate;
import java.util.function.Predicate;

import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2354;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_247;
import net.minecraft.class_2510;
import net.minecraft.class_2544;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2682;
import net.minecraft.class_2741;
import net.minecraft.class_3726;

import org.jetbrains.annotations.Nullable;

/**
 * Pure rules for which blocks can be blocklogged, and the {@link Blocklog} an overlay creates inside its host.
 */
public final class Blocklogging {
    /**
     * Top of the upward extension that capped adds above host boxes reaching the cell top, so the
     * extension covers y from 1 to 2.
     */
    private static final double ABOVE_CELL = 2.0;
    /**
     * Sentinel for a rejected pair, built from empty shapes. It is cached like a real result so a
     * rejection is not recomputed, and of turns it back into null by an identity check.
     */
    private static final Blocklog INVALID = new Blocklog(
            class_259.method_1073(), class_259.method_1073(), class_259.method_1073(), List.of());
    /**
     * Keyed by overlay state, host state and offset, and entries are never removed.
     * computeIfAbsent lets concurrent callers share one computation per key.
     */
    private static final Map<Key, Blocklog> CACHE = new ConcurrentHashMap<>();

    /**
     * Extra host predicates that isBlockloggable consults after the tag. The copy-on-write list
     * lets iteration run over a snapshot while another thread registers.
     */
    private static final List<Predicate<class_2680>> HOSTS = new CopyOnWriteArrayList<>();
    /**
     * Extra stair-like hosts for runAxis, read only when the host has the field_12481 property and
     * is not a class_2510.
     */
    private static final List<Predicate<class_2680>> STEPPED = new CopyOnWriteArrayList<>();

    private Blocklogging() {
    }

    public static void addBlockloggable(Predicate<class_2680> host) {
        HOSTS.add(host);
    }

    public static void addStepped(Predicate<class_2680> host) {
        STEPPED.add(host);
    }

    /** The horizontal axis a fence or wall must run along inside a stair-like host, or {@code null} if unconstrained. */
    @Nullable
    public static class_2350.class_2351 runAxis(class_2680 state, class_2680 host) {
        // Only states whose block is a class_2354 or class_2544 are constrained, and only when the
        // host carries field_12481; anything else returns null.
        boolean connector = state.method_26204() instanceof class_2354 || state.method_26204() instanceof class_2544;
        if (!connector || !host.method_28498(class_2741.field_12481)) {
            return null;
        }
        // The run axis is the axis of the host's field_12481 value, and it is found the same way
        // for class_2510 hosts and for registered stepped hosts.
        if (host.method_26204() instanceof class_2510) {
            return host.method_11654(class_2741.field_12481).method_10166();
        }
        for (Predicate<class_2680> stepped : STEPPED) {
            if (stepped.test(host)) {
                return host.method_11654(class_2741.field_12481).method_10166();
            }
        }
        return null;
    }

    /**
     * True when the state connects toward either end of axis, so a connector with a single arm
     * along it still counts.
     */
    private static boolean runsAlong(class_2680 state, class_2350.class_2351 axis) {
        return Connections.connectsToward(state, class_2350.method_10169(axis, class_2350.class_2352.field_11056))
                || Connections.connectsToward(state, class_2350.method_10169(axis, class_2350.class_2352.field_11060));
    }

    public static boolean canBlocklog(class_2680 state) {
        return state.method_26164(OffgridTags.CAN_BLOCKLOG);
    }

    public static boolean isBlockloggable(class_2680 state) {
        // Rejected first when method_26215 holds, even if the tag or a predicate would accept the
        // state; then the tag is checked, then each registered predicate in order.
        if (state.method_26215()) {
            return false;
        }
        if (state.method_26164(OffgridTags.BLOCKLOGGABLE)) {
            return true;
        }
        for (Predicate<class_2680> host : HOSTS) {
            if (host.test(state)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isFreeStanding(class_2680 state, class_243 offset) {
        // Needs both a zero offset and the CAN_BLOCKLOG tag, so layer states without the tag are
        // never free-standing.
        return Overlays.isZero(offset) && canBlocklog(state);
    }

    public static boolean isAxial(class_2680 state) {
        // Axial means tagged and carrying the field_12496 property, which allowsOffset and lateral
        // then read.
        return canBlocklog(state) && state.method_28498(class_2741.field_12496);
    }

    /** Axial blocks may only be offset across their axis; everything else only at zero offset. */
    public static boolean allowsOffset(class_2680 state, class_243 offset) {
        if (Overlays.isZero(offset)) {
            return true;
        }
        if (!isAxial(state)) {
            return false;
        }
        // Only the offset component along the state's own axis must be zero, within 0.0001.
        // Example: for a field_11052 axis, (0.25, 0, 0.5) passes while (0, 0.5, 0) fails.
        class_2350.class_2351 axis = state.method_11654(class_2741.field_12496);
        return Math.abs(axis.method_10172(offset.field_1352, offset.field_1351, offset.field_1350)) <= 0.0001;
    }

    /**
     * An untagged state keeps the offset as given, a tagged non-axial state gets zero, and an
     * axial state loses the component along its axis.
     */
    public static class_243 lateral(class_2680 state, class_243 offset) {
        if (!canBlocklog(state)) {
            return offset;
        }
        if (!isAxial(state)) {
            return class_243.field_1353;
        }
        // Example: an axial state on field_11048 with offset (0.3, 0.25, 0) becomes (0, 0.25, 0).
        return switch (state.method_11654(class_2741.field_12496)) {
            case field_11048 -> new class_243(0.0, offset.field_1351, offset.field_1350);
            case field_11052 -> new class_243(offset.field_1352, 0.0, offset.field_1350);
            case field_11051 -> new class_243(offset.field_1352, offset.field_1351, 0.0);
        };
    }

    /**
     * Cut shapes for an overlay inside its host. Outline and support have the host subtracted, and
     * collision has the capped host subtracted except for layers. open lists host-free boxes
     * shifted into the overlay's unshifted frame, or for layers the host's outline boxes.
     */
    public record Blocklog(
            class_265 outline,
            class_265 collision,
            class_265 support,
            List<class_238> open) {
    }

    @Nullable
    public static Blocklog of(class_2680 state, class_2680 host) {
        // Zero-offset shortcut; the zero vector still becomes part of the cache key.
        return of(state, host, class_243.field_1353);
    }

    @Nullable
    public static Blocklog of(class_2680 state, class_2680 host, class_243 offset) {
        // The cheap rules run before the cache, so states that fail them never create entries: the
        // offset rule first, then the layer host test for layers or the two tag-based tests for
        // everything else.
        if (!allowsOffset(state, offset)) {
            return null;
        }
        if (Layers.isLayer(state)) {
            if (!Layers.isHost(host)) {
                return null;
            }
        } else if (!canBlocklog(state) || !isBlockloggable(host)) {
            return null;
        }
        // computeLayer ignores the offset, but the offset still separates the cache entries of
        // layer keys.
        Blocklog cut = CACHE.computeIfAbsent(new Key(state, host, offset),
                key -> Layers.isLayer(key.state()) ? computeLayer(key.state(), key.host())
                        : compute(key.state(), key.host(), key.offset()));
        // An identity check is enough because INVALID is the only sentinel instance ever stored.
        return cut == INVALID ? null : cut;
    }

    @Nullable
    public static Blocklog at(class_1922 getter, class_2338 host, class_2680 state, class_243 offset) {
        // Rejecting untagged non-layer states and bad offsets here avoids reading the host state
        // from the world.
        if (!canBlocklog(state) && !Layers.isLayer(state) || !allowsOffset(state, offset)) {
            return null;
        }
        return of(state, hostState(getter, host), offset);
    }

    @Nullable
    public static Blocklog at(class_1922 getter, class_2338 host, Overlay overlay) {
        return at(getter, host, overlay.getState(), overlay.getOffset());
    }

    /**
     * A class_1937 is read through Cells.realState before Covers.raw; any other getter is read
     * directly inside OverlayContext.outside.
     */
    public static class_2680 hostState(class_1922 getter, class_2338 host) {
        if (getter instanceof class_1937 level) {
            return Covers.raw(level, host, Cells.realState(level, host));
        }
        return OverlayContext.outside(() -> Covers.raw(getter, host, getter.method_8320(host)));
    }

    @Nullable
    public static class_2680 refit(class_1937 level, class_2338 host, Overlay overlay, class_2680 requested) {
        // Acts only when the current overlay fits the host and the requested state would not. Then
        // fit searches connection patterns with the current state as the preference, and it may
        // return null when none fits.
        if (at(level, host, overlay) != null && at(level, host, requested, overlay.getOffset()) == null) {
            return fit(requested, hostState(level, host), overlay.getState());
        }
        return requested;
    }

    /**
     * Tries every combination of horizontal connections, preferring the one that keeps most requested sides,
     * adds fewest, and matches {@code preferred} best.
     */
    @Nullable
    public static class_2680 fit(class_2680 state, class_2680 host, @Nullable class_2680 preferred) {
        // A state that already fits is returned as is.
        if (of(state, host) != null) {
            return state;
        }
        // Non-connectors, and connectors that runAxis constrains, are not searched and give null.
        if (!Connections.isConnector(state) || runAxis(state, host) != null) {
            return null;
        }
        class_2680 best = null;
        int bestKept = -1;
        int bestPreferred = -1;
        int bestAdded = Integer.MAX_VALUE;
        // Each of the 16 values is a pattern over the four horizontal sides, with bit i standing
        // for the i-th side in field_11062 order.
        for (int connected = 0; connected < 16; connected++) {
            class_2680 candidate = state;
            int kept = 0;
            int matching = 0;
            int added = 0;
            int bit = 0;
            for (class_2350 side : class_2350.class_2353.field_11062) {
                boolean connects = (connected & 1 << bit++) != 0;
                boolean requested = Connections.connectsToward(state, side);
                candidate = connects ? Connections.connect(candidate, side) : Connections.disconnect(candidate, side);
                // kept counts sides that match the request, and added counts sides connected
                // though not requested. A side dropped from the request only lowers kept.
                if (connects == requested) {
                    kept++;
                } else if (connects) {
                    added++;
                }
                if (preferred != null && connects == Connections.connectsToward(preferred, side)) {
                    matching++;
                }
            }
            // Ranking uses kept first, then fewer added, then more sides matching the preferred
            // state. Example: with north and east requested, connecting all four scores kept 2 and
            // added 2, while connecting only north scores kept 3 and added 0, so it wins.
            boolean better = kept > bestKept
                    || kept == bestKept && (added < bestAdded || added == bestAdded && matching > bestPreferred);
            // settlePost runs only for candidates that would rank higher. A candidate that still
            // fails of leaves the best unchanged, so later patterns are still compared against the
            // previous best.
            if (better) {
                candidate = Connections.settlePost(candidate);
                if (of(candidate, host) != null) {
                    best = candidate;
                    bestKept = kept;
                    bestPreferred = matching;
                    bestAdded = added;
                }
            }
        }
        return best;
    }

    /**
     * Whether some arm pattern that includes side lets the connector fit host; the other three
     * sides are tried in all combinations.
     */
    public static boolean canArm(class_2680 state, class_2680 host, class_2350 side) {
        if (!Connections.isConnector(state)) {
            return false;
        }
        class_2680 armed = Connections.connect(state, side);
        for (int connected = 0; connected < 16; connected++) {
            class_2680 candidate = armed;
            int bit = 0;
            for (class_2350 other : class_2350.class_2353.field_11062) {
                // bit also advances for side itself, so that bit is ignored because side always
                // connects, and each pattern of the other sides comes up twice.
                boolean connects = other == side || (connected & 1 << bit) != 0;
                bit++;
                candidate = connects ? Connections.connect(candidate, other) : Connections.disconnect(candidate, other);
            }
            // Returns at the first fitting pattern, after settlePost adjusts it in the same way as
            // in fit.
            if (of(Connections.settlePost(candidate), host) != null) {
                return true;
            }
        }
        return false;
    }

    private static Blocklog compute(class_2680 state, class_2680 host, class_243 offset) {
        // Shapes are taken at a fixed origin in class_2682.field_12294 with
        // class_3726.method_16194, so the result depends only on the two states and the offset and
        // can be cached.
        class_265 hostShape = host.method_26172(class_2682.field_12294, class_2338.field_10980, class_3726.method_16194());
        class_265 outline = moved(state.method_26172(class_2682.field_12294, class_2338.field_10980,
                class_3726.method_16194()), offset);
        // Rejected when either shape is empty, when the host passes class_2248.method_9614, or
        // when the moved outline leaves the unit cell.
        if (hostShape.method_1110() || outline.method_1110() || class_2248.method_9614(hostShape)
                || !inside(outline.method_1107())) {
            return INVALID;
        }
        class_265 cutOutline = class_259.method_1072(outline, hostShape, class_247.field_16886);
        // If subtracting the host leaves nothing of the outline, the overlay has no room and the
        // pair is INVALID.
        if (cutOutline.method_1110()) {
            return INVALID;
        }
        // Connectors in a stair-like host must run along its axis; all other states fail when the
        // host thins them.
        class_2350.class_2351 axis = runAxis(state, host);
        if (axis != null
                ? !runsAlong(state, axis)
                : thins(state, outline, hostShape, offset)) {
            return INVALID;
        }
        // Collision and support are moved by the same offset as the outline before they are cut.
        class_265 collision = moved(state.method_26194(class_2682.field_12294, class_2338.field_10980,
                class_3726.method_16194()), offset);
        class_265 support = moved(state.method_26222(class_2682.field_12294, class_2338.field_10980), offset);
        // Space left free by the host, in the overlay's own unshifted frame.
        List<class_238> open = new ArrayList<>();
        // Free space is the full cell minus the host, and subtracting the offset moves it into the
        // overlay's own frame. Example: offset (0.25, 0, 0) turns a free box with x from 0.5 to 1
        // into one with x from 0.25 to 0.75.
        for (class_238 box : class_259.method_1072(class_259.method_1077(), hostShape, class_247.field_16886)
                .method_1090()) {
            open.add(box.method_989(-offset.field_1352, -offset.field_1351, -offset.field_1350));
        }
        // Collision is cut by the capped host, so parts above a host that reaches the cell top are
        // removed as well; support is cut by the plain host shape.
        return new Blocklog(cutOutline, cut(collision, capped(hostShape)), cut(support, hostShape), List.copyOf(open));
    }

    private static Blocklog computeLayer(class_2680 state, class_2680 host) {
        class_265 hostOutline = host.method_26172(class_2682.field_12294, class_2338.field_10980,
                class_3726.method_16194());
        class_265 outline = state.method_26172(class_2682.field_12294, class_2338.field_10980,
                class_3726.method_16194());
        // Layer outlines are used without a move. An empty outline, a host passing method_9614, or
        // an outline whose method_1091 along field_11052 exceeds 0.0001 is rejected.
        if (outline.method_1110() || class_2248.method_9614(hostOutline)
                || outline.method_1091(class_2350.class_2351.field_11052) > 0.0001) {
            return INVALID;
        }
        class_265 cutOutline = cut(outline, hostOutline);
        if (cutOutline.method_1110()) {
            return INVALID;
        }
        // Layer collision is kept whole and only support is cut; open carries the host's outline
        // boxes wrapped in Layers.HostOutline.
        class_265 collision = state.method_26194(class_2682.field_12294, class_2338.field_10980,
                class_3726.method_16194());
        class_265 support = state.method_26222(class_2682.field_12294, class_2338.field_10980);
        return new Blocklog(cutOutline, collision, cut(support, hostOutline),
                new Layers.HostOutline(hostOutline.method_1090()));
    }

    /** Extends every host box that reaches the top of the cell upward, so collision is cut above it too. */
    private static class_265 capped(class_265 host) {
        class_265 capped = host;
        for (class_238 box : host.method_1090()) {
            // Example: a host box from y 0.5 to 1 over x 0 to 0.5 gains a box from y 1 to
            // ABOVE_CELL over the same x and z. A box stopping below 0.9999 gains nothing.
            if (box.field_1325 >= 0.9999) {
                capped = class_259.method_1084(capped,
                        class_259.method_1081(box.field_1323, 1.0, box.field_1321, box.field_1320, ABOVE_CELL,
                                box.field_1324));
            }
        }
        return capped;
    }

    private static class_265 moved(class_265 shape, class_243 offset) {
        // Empty shapes and zero offsets are returned as is, which skips the move.
        return !shape.method_1110() && !Overlays.isZero(offset)
                ? shape.method_1096(offset.field_1352, offset.field_1351, offset.field_1350) : shape;
    }

    private static boolean inside(class_238 bounds) {
        // The 0.0001 tolerance accepts bounds that sit on the cell faces with rounding error.
        return bounds.field_1323 >= -0.0001 && bounds.field_1322 >= -0.0001 && bounds.field_1321 >= -0.0001
                && bounds.field_1320 <= 1.0001 && bounds.field_1325 <= 1.0001 && bounds.field_1324 <= 1.0001;
    }

    private static class_265 cut(class_265 shape, class_265 host) {
        // An empty shape skips the subtraction.
        return shape.method_1110() ? shape : class_259.method_1072(shape, host, class_247.field_16886);
    }

    private static boolean thins(class_2680 state, class_265 outline, class_265 host, class_243 offset) {
        // The whole outline is tested first, with spans deciding which axes are lengthwise. A
        // connector is then tested again on its post, built from the outline of Connections.bare
        // moved by offset and combined with the outline.
        if (thins(outline, host, Blocklogging::spans)) {
            return true;
        }
        if (!Connections.isConnector(state)) {
            return false;
        }
        class_2680 bare = Connections.bare(state);
        class_265 post = class_259.method_1072(moved(bare.method_26172(class_2682.field_12294, class_2338.field_10980,
                class_3726.method_16194()), offset), outline, class_247.field_16896);
        // For the post, the vertical axis is lengthwise when the box spans it, and a horizontal
        // axis is lengthwise when Connections.continuesThrough holds for the state along it.
        return thins(post, host,
                (box, axis) -> axis == class_2350.class_2351.field_11052 ? spans(box, axis)
                        : Connections.continuesThrough(state, axis));
    }

    /**
     * Finds every box made of filled grid cells that cannot grow one step in any of the six
     * directions, and such boxes may overlap. Example: boxes x 0-1, y 0-0.5, z 0-1 and x 0-0.5, y
     * 0.5-1, z 0-1 give the slab x 0-1, y 0-0.5 and the column x 0-0.5, y 0-1, both at full depth.
     */
    public static List<class_238> maximalBoxes(class_265 shape) {
        List<class_238> boxes = shape.method_1090();
        double[] xs = coordinates(boxes, class_2350.class_2351.field_11048);
        double[] ys = coordinates(boxes, class_2350.class_2351.field_11052);
        double[] zs = coordinates(boxes, class_2350.class_2351.field_11051);
        List<class_238> maximal = new ArrayList<>();
        // An empty shape yields no coordinates and so no boxes.
        if (xs.length < 2 || ys.length < 2 || zs.length < 2) {
            return maximal;
        }
        Occupancy occupancy = new Occupancy(boxes, xs, ys, zs);
        // Every index range is checked, on the order of n^6 ranges for n grid lines per axis, each
        // in constant time through the prefix sums.
        for (int x0 = 0; x0 < xs.length; x0++) {
            for (int x1 = x0 + 1; x1 < xs.length; x1++) {
                for (int y0 = 0; y0 < ys.length; y0++) {
                    for (int y1 = y0 + 1; y1 < ys.length; y1++) {
                        for (int z0 = 0; z0 < zs.length; z0++) {
                            for (int z1 = z0 + 1; z1 < zs.length; z1++) {
                                if (!occupancy.isFull(x0, x1, y0, y1, z0, z1)) {
                                    continue;
                                }
                                if (occupancy.canGrow(x0, x1, y0, y1, z0, z1)) {
                                    continue;
                                }
                                maximal.add(new class_238(xs[x0], ys[y0], zs[z0], xs[x1], ys[y1], zs[z1]));
                            }
                        }
                    }
                }
            }
        }
        return maximal;
    }

    private static double[] coordinates(List<class_238> boxes, class_2350.class_2351 axis) {
        // Sorted distinct bounds along axis; equal values from touching boxes collapse into one
        // grid line.
        TreeSet<Double> values = new TreeSet<>();
        for (class_238 box : boxes) {
            values.add(box.method_1001(axis));
            values.add(box.method_990(axis));
        }
        double[] sorted = new double[values.size()];
        int index = 0;
        for (double value : values) {
            sorted[index++] = value;
        }
        return sorted;
    }

    /** Whether the host cuts any maximal box of {@code shape} across an axis the box does not run along. */
    private static boolean thins(class_265 shape, class_265 host,
            BiPredicate<class_238, class_2350.class_2351> lengthwise) {
        // The host is subtracted from each maximal box, and any remaining piece whose bounds
        // differ from the box's on a non-lengthwise axis means the host cut into its width. A box
        // that the host removes entirely leaves no pieces and is not counted as thinned. Example:
        // a box x 0.375-0.625 spanning y, of which a piece keeps only x 0.5-0.625, is thinned.
        for (class_238 box : maximalBoxes(shape)) {
            class_265 rest = class_259.method_1072(class_259.method_1078(box), host, class_247.field_16886);
            for (class_238 piece : rest.method_1090()) {
                for (class_2350.class_2351 axis : class_2350.class_2351.values()) {
                    if (lengthwise.test(box, axis)) {
                        continue;
                    }
                    if (Math.abs(piece.method_1001(axis) - box.method_1001(axis)) > 1e-4
                            || Math.abs(piece.method_990(axis) - box.method_990(axis)) > 1e-4) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static boolean spans(class_238 box, class_2350.class_2351 axis) {
        // A box counts as running along axis when it touches either cell face on that axis within
        // 1e-4. Example: y 0 to 0.5 spans y, while y 0.25 to 0.75 does not.
        return box.method_1001(axis) <= 1e-4 || box.method_990(axis) >= 1 - 1e-4;
    }

    /**
     * Equality of the three components decides cache hits in CACHE.
     */
    private record Key(class_2680 state, class_2680 host, class_243 offset) {
    }

    /** 3D prefix sums over the grid cells covered by the boxes, for constant-time fullness checks. */
    private static final class Occupancy {
        private final int sizeY;
        private final int sizeZ;
        private final int lastX;
        private final int lastY;
        private final int lastZ;
        /**
         * Flattened grid of xs.length by ys.length by zs.length entries. Index 0 on any axis stays
         * zero and serves as the boundary for the inclusion-exclusion sums.
         */
        private final int[] sums;

        private Occupancy(List<class_238> boxes, double[] xs, double[] ys, double[] zs) {
            this.sizeY = ys.length;
            this.sizeZ = zs.length;
            this.lastX = xs.length - 1;
            this.lastY = ys.length - 1;
            this.lastZ = zs.length - 1;
            this.sums = new int[xs.length * ys.length * zs.length];
            for (int x = 1; x < xs.length; x++) {
                // Grid cell (x, y, z) spans xs[x-1] to xs[x] and so on. It is filled when its
                // centre lies strictly inside some box, so boxes that only touch it are ignored.
                double centreX = (xs[x - 1] + xs[x]) * 0.5;
                for (int y = 1; y < ys.length; y++) {
                    double centreY = (ys[y - 1] + ys[y]) * 0.5;
                    for (int z = 1; z < zs.length; z++) {
                        double centreZ = (zs[z - 1] + zs[z]) * 0.5;
                        int filled = 0;
                        for (class_238 box : boxes) {
                            if (centreX > box.field_1323 && centreX < box.field_1320
                                    && centreY > box.field_1322 && centreY < box.field_1325
                                    && centreZ > box.field_1321 && centreZ < box.field_1324) {
                                filled = 1;
                                break;
                            }
                        }
                        // 3D prefix sum by inclusion-exclusion: the entry at (x, y, z) counts the
                        // filled cells with indices 1 to x, 1 to y and 1 to z.
                        sums[index(x, y, z)] = filled + sums[index(x - 1, y, z)] + sums[index(x, y - 1, z)]
                                + sums[index(x, y, z - 1)] - sums[index(x - 1, y - 1, z)]
                                - sums[index(x - 1, y, z - 1)] - sums[index(x, y - 1, z - 1)]
                                + sums[index(x - 1, y - 1, z - 1)];
                    }
                }
            }
        }

        private int index(int x, int y, int z) {
            // x varies slowest and z fastest.
            return (x * sizeY + y) * sizeZ + z;
        }

        private boolean isFull(int x0, int x1, int y0, int y1, int z0, int z1) {
            // Counts the filled cells between grid lines x0 to x1, y0 to y1 and z0 to z1, and
            // compares the count with the range's cell count. Example: x0=0, x1=2, y0=0, y1=1,
            // z0=0, z1=1 covers 2 cells and is full only when both are filled.
            int count = sums[index(x1, y1, z1)] - sums[index(x0, y1, z1)] - sums[index(x1, y0, z1)]
                    - sums[index(x1, y1, z0)] + sums[index(x0, y0, z1)] + sums[index(x0, y1, z0)]
                    + sums[index(x1, y0, z0)] - sums[index(x0, y0, z0)];
            return count == (x1 - x0) * (y1 - y0) * (z1 - z0);
        }

        private boolean canGrow(int x0, int x1, int y0, int y1, int z0, int z1) {
            // A full range can grow when the one-cell-thick slab just beyond any face is full; the
            // index guards keep that slab inside the grid.
            if (x0 > 0 && isFull(x0 - 1, x0, y0, y1, z0, z1) || x1 < lastX && isFull(x1, x1 + 1, y0, y1, z0, z1)) {
                return true;
            }
            if (y0 > 0 && isFull(x0, x1, y0 - 1, y0, z0, z1) || y1 < lastY && isFull(x0, x1, y1, y1 + 1, z0, z1)) {
                return true;
            }
            return z0 > 0 && isFull(x0, x1, y0, y1, z0 - 1, z0) || z1 < lastZ && isFull(x0, x1, y0, y1, z1, z1 + 1);
        }
    }
}
