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

import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.shapes.CollisionContext;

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
            Shapes.empty(), Shapes.empty(), Shapes.empty(), List.of());
    /**
     * Keyed by overlay state, host state and offset, and entries are never removed.
     * computeIfAbsent lets concurrent callers share one computation per key.
     */
    private static final Map<Key, Blocklog> CACHE = new ConcurrentHashMap<>();

    /**
     * Extra host predicates that isBlockloggable consults after the tag. The copy-on-write list
     * lets iteration run over a snapshot while another thread registers.
     */
    private static final List<Predicate<BlockState>> HOSTS = new CopyOnWriteArrayList<>();
    /**
     * Extra stair-like hosts for runAxis, read only when the host has the HORIZONTAL_FACING property and
     * is not a StairBlock.
     */
    private static final List<Predicate<BlockState>> STEPPED = new CopyOnWriteArrayList<>();

    private Blocklogging() {
    }

    public static void addBlockloggable(Predicate<BlockState> host) {
        HOSTS.add(host);
    }

    public static void addStepped(Predicate<BlockState> host) {
        STEPPED.add(host);
    }

    /** The horizontal axis a fence or wall must run along inside a stair-like host, or {@code null} if unconstrained. */
    @Nullable
    public static Direction.Axis runAxis(BlockState state, BlockState host) {
        // Only states whose block is a FenceBlock or WallBlock are constrained, and only when the
        // host carries HORIZONTAL_FACING; anything else returns null.
        boolean connector = state.getBlock() instanceof FenceBlock || state.getBlock() instanceof WallBlock;
        if (!connector || !host.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            return null;
        }
        // The run axis is the axis of the host's HORIZONTAL_FACING value, and it is found the same way
        // for StairBlock hosts and for registered stepped hosts.
        if (host.getBlock() instanceof StairBlock) {
            return host.getValue(BlockStateProperties.HORIZONTAL_FACING).getAxis();
        }
        for (Predicate<BlockState> stepped : STEPPED) {
            if (stepped.test(host)) {
                return host.getValue(BlockStateProperties.HORIZONTAL_FACING).getAxis();
            }
        }
        return null;
    }

    /**
     * True when the state connects toward either end of axis, so a connector with a single arm
     * along it still counts.
     */
    private static boolean runsAlong(BlockState state, Direction.Axis axis) {
        return Connections.connectsToward(state, Direction.fromAxisAndDirection(axis, Direction.AxisDirection.POSITIVE))
                || Connections.connectsToward(state, Direction.fromAxisAndDirection(axis, Direction.AxisDirection.NEGATIVE));
    }

    public static boolean canBlocklog(BlockState state) {
        return state.is(OffgridTags.CAN_BLOCKLOG);
    }

    public static boolean isBlockloggable(BlockState state) {
        // Rejected first when isAir holds, even if the tag or a predicate would accept the
        // state; then the tag is checked, then each registered predicate in order.
        if (state.isAir()) {
            return false;
        }
        if (state.is(OffgridTags.BLOCKLOGGABLE)) {
            return true;
        }
        for (Predicate<BlockState> host : HOSTS) {
            if (host.test(state)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isFreeStanding(BlockState state, Vec3 offset) {
        // Needs both a zero offset and the CAN_BLOCKLOG tag, so layer states without the tag are
        // never free-standing.
        return Overlays.isZero(offset) && canBlocklog(state);
    }

    public static boolean isAxial(BlockState state) {
        // Axial means tagged and carrying the AXIS property, which allowsOffset and lateral
        // then read.
        return canBlocklog(state) && state.hasProperty(BlockStateProperties.AXIS);
    }

    /** Axial blocks may only be offset across their axis; everything else only at zero offset. */
    public static boolean allowsOffset(BlockState state, Vec3 offset) {
        if (Overlays.isZero(offset)) {
            return true;
        }
        if (!isAxial(state)) {
            return false;
        }
        // Only the offset component along the state's own axis must be zero, within 0.0001.
        // Example: for a Y axis, (0.25, 0, 0.5) passes while (0, 0.5, 0) fails.
        Direction.Axis axis = state.getValue(BlockStateProperties.AXIS);
        return Math.abs(axis.choose(offset.x, offset.y, offset.z)) <= Support.EPSILON;
    }

    /**
     * An untagged state keeps the offset as given, a tagged non-axial state gets zero, and an
     * axial state loses the component along its axis.
     */
    public static Vec3 lateral(BlockState state, Vec3 offset) {
        if (!canBlocklog(state)) {
            return offset;
        }
        if (!isAxial(state)) {
            return Vec3.ZERO;
        }
        // Example: an axial state on X with offset (0.3, 0.25, 0) becomes (0, 0.25, 0).
        return switch (state.getValue(BlockStateProperties.AXIS)) {
            case X -> new Vec3(0.0, offset.y, offset.z);
            case Y -> new Vec3(offset.x, 0.0, offset.z);
            case Z -> new Vec3(offset.x, offset.y, 0.0);
        };
    }

    /**
     * Cut shapes for an overlay inside its host. Outline and support have the host subtracted, and
     * collision has the capped host subtracted except for layers. open lists host-free boxes
     * shifted into the overlay's unshifted frame, or for layers the host's outline boxes.
     */
    public record Blocklog(
            VoxelShape outline,
            VoxelShape collision,
            VoxelShape support,
            List<AABB> open) {
    }

    @Nullable
    public static Blocklog of(BlockState state, BlockState host) {
        // Zero-offset shortcut; the zero vector still becomes part of the cache key.
        return of(state, host, Vec3.ZERO);
    }

    @Nullable
    public static Blocklog of(BlockState state, BlockState host, Vec3 offset) {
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
    public static Blocklog at(BlockGetter getter, BlockPos host, BlockState state, Vec3 offset) {
        // Rejecting untagged non-layer states and bad offsets here avoids reading the host state
        // from the world.
        if (!canBlocklog(state) && !Layers.isLayer(state) || !allowsOffset(state, offset)) {
            return null;
        }
        return of(state, hostState(getter, host), offset);
    }

    @Nullable
    public static Blocklog at(BlockGetter getter, BlockPos host, Overlay overlay) {
        return at(getter, host, overlay.getState(), overlay.getOffset());
    }

    /**
     * A Level is read through Cells.realState before Covers.raw; any other getter is read
     * directly inside OverlayContext.outside.
     */
    public static BlockState hostState(BlockGetter getter, BlockPos host) {
        if (getter instanceof Level level) {
            return Covers.raw(level, host, Cells.realState(level, host));
        }
        return OverlayContext.outside(() -> Covers.raw(getter, host, getter.getBlockState(host)));
    }

    @Nullable
    public static BlockState refit(Level level, BlockPos host, Overlay overlay, BlockState requested) {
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
    public static BlockState fit(BlockState state, BlockState host, @Nullable BlockState preferred) {
        // A state that already fits is returned as is.
        if (of(state, host) != null) {
            return state;
        }
        // Non-connectors, and connectors that runAxis constrains, are not searched and give null.
        if (!Connections.isConnector(state) || runAxis(state, host) != null) {
            return null;
        }
        BlockState best = null;
        int bestKept = -1;
        int bestPreferred = -1;
        int bestAdded = Integer.MAX_VALUE;
        // Each of the 16 values is a pattern over the four horizontal sides, with bit i standing
        // for the i-th side in HORIZONTAL order.
        for (int connected = 0; connected < 16; connected++) {
            BlockState candidate = state;
            int kept = 0;
            int matching = 0;
            int added = 0;
            int bit = 0;
            for (Direction side : Direction.Plane.HORIZONTAL) {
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
    public static boolean canArm(BlockState state, BlockState host, Direction side) {
        if (!Connections.isConnector(state)) {
            return false;
        }
        BlockState armed = Connections.connect(state, side);
        for (int connected = 0; connected < 16; connected++) {
            BlockState candidate = armed;
            int bit = 0;
            for (Direction other : Direction.Plane.HORIZONTAL) {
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

    private static Blocklog compute(BlockState state, BlockState host, Vec3 offset) {
        // Shapes are taken at a fixed origin in EmptyBlockGetter.INSTANCE with
        // CollisionContext.empty, so the result depends only on the two states and the offset and
        // can be cached.
        VoxelShape hostShape = host.getShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO, CollisionContext.empty());
        VoxelShape outline = moved(state.getShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO,
                CollisionContext.empty()), offset);
        // Rejected when either shape is empty, when the host passes Block.isShapeFullBlock, or
        // when the moved outline leaves the unit cell.
        if (hostShape.isEmpty() || outline.isEmpty() || Block.isShapeFullBlock(hostShape)
                || !inside(outline.bounds())) {
            return INVALID;
        }
        VoxelShape cutOutline = Shapes.join(outline, hostShape, BooleanOp.ONLY_FIRST);
        // If subtracting the host leaves nothing of the outline, the overlay has no room and the
        // pair is INVALID.
        if (cutOutline.isEmpty()) {
            return INVALID;
        }
        // Connectors in a stair-like host must run along its axis; all other states fail when the
        // host thins them.
        Direction.Axis axis = runAxis(state, host);
        if (axis != null
                ? !runsAlong(state, axis)
                : thins(state, outline, hostShape, offset)) {
            return INVALID;
        }
        // Collision and support are moved by the same offset as the outline before they are cut.
        VoxelShape collision = moved(state.getCollisionShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO,
                CollisionContext.empty()), offset);
        VoxelShape support = moved(state.getBlockSupportShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO), offset);
        // Space left free by the host, in the overlay's own unshifted frame.
        List<AABB> open = new ArrayList<>();
        // Free space is the full cell minus the host, and subtracting the offset moves it into the
        // overlay's own frame. Example: offset (0.25, 0, 0) turns a free box with x from 0.5 to 1
        // into one with x from 0.25 to 0.75.
        for (AABB box : Shapes.join(Shapes.block(), hostShape, BooleanOp.ONLY_FIRST)
                .toAabbs()) {
            open.add(box.move(-offset.x, -offset.y, -offset.z));
        }
        // Collision is cut by the capped host, so parts above a host that reaches the cell top are
        // removed as well; support is cut by the plain host shape.
        return new Blocklog(cutOutline, cut(collision, capped(hostShape)), cut(support, hostShape), List.copyOf(open));
    }

    private static Blocklog computeLayer(BlockState state, BlockState host) {
        VoxelShape hostOutline = host.getShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO,
                CollisionContext.empty());
        VoxelShape outline = state.getShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO,
                CollisionContext.empty());
        // Layer outlines are used without a move. An empty outline, a host passing isShapeFullBlock, or
        // an outline whose min along Y exceeds 0.0001 is rejected.
        if (outline.isEmpty() || Block.isShapeFullBlock(hostOutline)
                || outline.min(Direction.Axis.Y) > Support.EPSILON) {
            return INVALID;
        }
        VoxelShape cutOutline = cut(outline, hostOutline);
        if (cutOutline.isEmpty()) {
            return INVALID;
        }
        // Layer collision is kept whole and only support is cut; open carries the host's outline
        // boxes wrapped in Layers.HostOutline.
        VoxelShape collision = state.getCollisionShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO,
                CollisionContext.empty());
        VoxelShape support = state.getBlockSupportShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO);
        return new Blocklog(cutOutline, collision, cut(support, hostOutline),
                new Layers.HostOutline(hostOutline.toAabbs()));
    }

    /** Extends every host box that reaches the top of the cell upward, so collision is cut above it too. */
    private static VoxelShape capped(VoxelShape host) {
        VoxelShape capped = host;
        for (AABB box : host.toAabbs()) {
            // Example: a host box from y 0.5 to 1 over x 0 to 0.5 gains a box from y 1 to
            // ABOVE_CELL over the same x and z. A box stopping below 0.9999 gains nothing.
            if (box.maxY >= 1 - Support.EPSILON) {
                capped = Shapes.or(capped,
                        Shapes.box(box.minX, 1.0, box.minZ, box.maxX, ABOVE_CELL,
                                box.maxZ));
            }
        }
        return capped;
    }

    private static VoxelShape moved(VoxelShape shape, Vec3 offset) {
        // Empty shapes and zero offsets are returned as is, which skips the move.
        return !shape.isEmpty() && !Overlays.isZero(offset)
                ? shape.move(offset.x, offset.y, offset.z) : shape;
    }

    private static boolean inside(AABB bounds) {
        // The 0.0001 tolerance accepts bounds that sit on the cell faces with rounding error.
        return bounds.minX >= -Support.EPSILON && bounds.minY >= -Support.EPSILON && bounds.minZ >= -Support.EPSILON
                && bounds.maxX <= 1 + Support.EPSILON && bounds.maxY <= 1 + Support.EPSILON && bounds.maxZ <= 1 + Support.EPSILON;
    }

    private static VoxelShape cut(VoxelShape shape, VoxelShape host) {
        // An empty shape skips the subtraction.
        return shape.isEmpty() ? shape : Shapes.join(shape, host, BooleanOp.ONLY_FIRST);
    }

    private static boolean thins(BlockState state, VoxelShape outline, VoxelShape host, Vec3 offset) {
        // The whole outline is tested first, with spans deciding which axes are lengthwise. A
        // connector is then tested again on its post, built from the outline of Connections.bare
        // moved by offset and combined with the outline.
        if (thins(outline, host, Blocklogging::spans)) {
            return true;
        }
        if (!Connections.isConnector(state)) {
            return false;
        }
        BlockState bare = Connections.bare(state);
        VoxelShape post = Shapes.join(moved(bare.getShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO,
                CollisionContext.empty()), offset), outline, BooleanOp.AND);
        // For the post, the vertical axis is lengthwise when the box spans it, and a horizontal
        // axis is lengthwise when Connections.continuesThrough holds for the state along it.
        return thins(post, host,
                (box, axis) -> axis == Direction.Axis.Y ? spans(box, axis)
                        : Connections.continuesThrough(state, axis));
    }

    /**
     * Finds every box made of filled grid cells that cannot grow one step in any of the six
     * directions, and such boxes may overlap. Example: boxes x 0-1, y 0-0.5, z 0-1 and x 0-0.5, y
     * 0.5-1, z 0-1 give the slab x 0-1, y 0-0.5 and the column x 0-0.5, y 0-1, both at full depth.
     */
    public static List<AABB> maximalBoxes(VoxelShape shape) {
        List<AABB> boxes = shape.toAabbs();
        double[] xs = coordinates(boxes, Direction.Axis.X);
        double[] ys = coordinates(boxes, Direction.Axis.Y);
        double[] zs = coordinates(boxes, Direction.Axis.Z);
        List<AABB> maximal = new ArrayList<>();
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
                                maximal.add(new AABB(xs[x0], ys[y0], zs[z0], xs[x1], ys[y1], zs[z1]));
                            }
                        }
                    }
                }
            }
        }
        return maximal;
    }

    private static double[] coordinates(List<AABB> boxes, Direction.Axis axis) {
        // Sorted distinct bounds along axis; equal values from touching boxes collapse into one
        // grid line.
        TreeSet<Double> values = new TreeSet<>();
        for (AABB box : boxes) {
            values.add(box.min(axis));
            values.add(box.max(axis));
        }
        double[] sorted = new double[values.size()];
        int index = 0;
        for (double value : values) {
            sorted[index++] = value;
        }
        return sorted;
    }

    /** Whether the host cuts any maximal box of {@code shape} across an axis the box does not run along. */
    private static boolean thins(VoxelShape shape, VoxelShape host,
            BiPredicate<AABB, Direction.Axis> lengthwise) {
        // The host is subtracted from each maximal box, and any remaining piece whose bounds
        // differ from the box's on a non-lengthwise axis means the host cut into its width. A box
        // that the host removes entirely leaves no pieces and is not counted as thinned. Example:
        // a box x 0.375-0.625 spanning y, of which a piece keeps only x 0.5-0.625, is thinned.
        for (AABB box : maximalBoxes(shape)) {
            VoxelShape rest = Shapes.join(Shapes.create(box), host, BooleanOp.ONLY_FIRST);
            for (AABB piece : rest.toAabbs()) {
                for (Direction.Axis axis : Direction.Axis.values()) {
                    if (lengthwise.test(box, axis)) {
                        continue;
                    }
                    if (Math.abs(piece.min(axis) - box.min(axis)) > Support.EPSILON
                            || Math.abs(piece.max(axis) - box.max(axis)) > Support.EPSILON) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static boolean spans(AABB box, Direction.Axis axis) {
        // A box counts as running along axis when it touches either cell face on that axis within
        // 1e-4. Example: y 0 to 0.5 spans y, while y 0.25 to 0.75 does not.
        return box.min(axis) <= Support.EPSILON || box.max(axis) >= 1 - Support.EPSILON;
    }

    /**
     * Equality of the three components decides cache hits in CACHE.
     */
    private record Key(BlockState state, BlockState host, Vec3 offset) {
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

        private Occupancy(List<AABB> boxes, double[] xs, double[] ys, double[] zs) {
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
                        for (AABB box : boxes) {
                            if (centreX > box.minX && centreX < box.maxX
                                    && centreY > box.minY && centreY < box.maxY
                                    && centreZ > box.minZ && centreZ < box.maxZ) {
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
