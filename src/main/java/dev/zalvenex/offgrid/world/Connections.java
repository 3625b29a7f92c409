/*
 * Lets connecting blocks, meaning states whose block is a CrossCollisionBlock or a WallBlock, see and join
 * connector overlays that are blocklogged into neighbouring cells. viewing binds a Viewer in Scope
 * while an action runs, and viewedAt, loggedAt, forShape and forCulling answer neighbour lookups
 * from that binding and the index. update queues a position and its six neighbours. Unless a
 * settle is already running in this scope, it drains the queue up to SETTLE_BUDGET positions,
 * recomputing each logged overlay and the real block, and any change queues further neighbours.
 * The remaining helpers flip per-direction properties found by direction name, treating a false
 * boolean or a value named none as unconnected.
 */
package dev.zalvenex.offgrid.world;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CrossCollisionBlock;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.server.level.ServerLevel;

import org.jetbrains.annotations.Nullable;

public final class Connections {
    /**
     * Pairs the asking connector with the position that viewing bound it for.
     */
    public record Viewer(BlockState asking, BlockPos pos) {
    }

    private static final String NONE = "none";

    /**
     * Caps how many queued positions one update call settles; positions still queued when the cap
     * is hit are cleared, not deferred.
     */
    private static final int SETTLE_BUDGET = 256;

    private Connections() {
    }

    public static <T> T viewing(BlockState asking, BlockPos pos, Supplier<T> action) {
        // Non-connectors run the action with no new binding, so an outer Viewer stays visible to
        // viewedAt.
        if (!isConnector(asking)) {
            return action.get();
        }
        return Scope.with(Scope.VIEWER, new Viewer(asking, pos.immutable()), action);
    }

    @Nullable
    public static BlockState viewedAt(BlockGetter getter, BlockPos pos) {
        var viewer = Scope.get(Scope.VIEWER);
        if (viewer == null) {
            return null;
        }
        if (viewer.pos().equals(pos)) {
            return viewer.asking();
        }
        // Look up the logged state with the viewer cleared.
        return Scope.with(Scope.VIEWER, null, () -> loggedAt(getter, pos));
    }

    public static boolean isConnector(BlockState state) {
        var block = state.getBlock();
        return block instanceof CrossCollisionBlock || block instanceof WallBlock;
    }

    @Nullable
    public static BlockState loggedAt(BlockGetter getter, BlockPos pos) {
        var index = OffgridIndex.of(getter);
        if (index == null || index.isEmpty()) {
            return null;
        }

        var cell = index.getCell(pos);
        if (cell == null || !cell.hasOverlays()) {
            return null;
        }

        for (var overlay : cell.overlays()) {
            var state = overlay.getState();
            if (!isConnector(state)) {
                continue;
            }
            if (Blocklogging.at(getter, pos, state, overlay.getOffset()) == null) {
                continue;
            }
            return state;
        }
        return null;
    }

    /**
     * Substitutes the logged connector only when asking is a connector, the positions are
     * face-adjacent and canArm accepts it against the neighbour's host.
     */
    public static BlockState forShape(BlockState asking, BlockGetter getter, BlockPos pos, BlockPos neighbour, BlockState neighbourState) {
        if (!isConnector(asking)) {
            return neighbourState;
        }
        var logged = loggedAt(getter, neighbour);
        if (logged == null) {
            return neighbourState;
        }
        // The direction from neighbour back to pos; a non-adjacent pair gives null and keeps
        // neighbourState.
        var toward = between(neighbour, pos);
        return toward != null && Blocklogging.canArm(logged, Blocklogging.hostState(getter, neighbour), toward)
                ? logged : neighbourState;
    }

    public static BlockState forCulling(BlockState asking, BlockGetter getter, BlockPos neighbour, BlockState neighbourState) {
        // Any neighbour with an Offsets entry culls like the AIR default state, for every
        // asking state, before the connector check applies.
        if (Offsets.at(getter, neighbour) != null) {
            return Blocks.AIR.defaultBlockState();
        }
        if (!isConnector(asking)) {
            return neighbourState;
        }
        var logged = loggedAt(getter, neighbour);
        return logged != null ? logged : neighbourState;
    }

    public static void update(ServerLevel level, BlockPos pos) {
        var scope = Scope.current();
        enqueueAround(pos);
        // A call that arrives while settling is already true only enqueues and returns, and the
        // running loop then reaches those positions.
        if (scope.isSettling()) {
            return;
        }
        scope.setSettling(true);
        int budget = SETTLE_BUDGET;
        try {
            // budget-- > 0 admits exactly SETTLE_BUDGET polls, so with 256 the loop stops after
            // the 256th settle.
            while (!scope.getSettleQueue().isEmpty() && budget-- > 0) {
                var settled = scope.getSettleQueue().poll();
                // The key is removed before settling so that settle can queue the same position
                // again if it changes once more.
                scope.getSettleQueued().remove(settled.asLong());
                settle(level, settled);
            }
        } finally {
            // Runs even if settle throws, so the flag and both collections are always reset for
            // the next update.
            scope.setSettling(false);
            scope.getSettleQueue().clear();
            scope.getSettleQueued().clear();
        }
    }

    public static boolean involves(BlockGetter getter, BlockPos pos) {
        // True if pos or any of its six face neighbours holds a logged connector.
        if (loggedAt(getter, pos) != null) {
            return true;
        }
        for (var direction : Direction.values()) {
            if (loggedAt(getter, pos.relative(direction)) != null) {
                return true;
            }
        }
        return false;
    }

    public static boolean connectsToward(BlockState state, Direction direction) {
        if (!isConnector(state)) {
            return false;
        }
        // States with no property named after the direction never connect that way.
        var property = side(state, direction);
        return property != null && !isNone(state, property);
    }

    public static boolean continuesThrough(BlockState state, Direction.Axis axis) {
        // True only when the state connects toward both directions of the axis.
        return connectsToward(state, Direction.fromAxisAndDirection(axis, Direction.AxisDirection.NEGATIVE))
                && connectsToward(state, Direction.fromAxisAndDirection(axis, Direction.AxisDirection.POSITIVE));
    }

    public static BlockState disconnect(BlockState state, Direction direction) {
        if (!isConnector(state)) {
            return state;
        }
        var property = side(state, direction);
        return property == null ? state : withSide(state, property, false);
    }

    public static BlockState connect(BlockState state, Direction direction) {
        if (!isConnector(state)) {
            return state;
        }
        var property = side(state, direction);
        // Only a side that is currently unconnected changes, so an existing non-none value is kept
        // as it is.
        return property != null && isNone(state, property) ? withSide(state, property, true) : state;
    }

    public static BlockState along(BlockState state, Direction.Axis axis) {
        var along = state;
        // Connects the HORIZONTAL directions that lie on the axis and disconnects the others,
        // then settlePost recomputes UP.
        for (var direction : Direction.Plane.HORIZONTAL) {
            along = direction.getAxis() == axis ? connect(along, direction) : disconnect(along, direction);
        }
        return settlePost(along);
    }

    public static BlockState bare(BlockState state) {
        var bare = state;
        for (var direction : Direction.Plane.HORIZONTAL) {
            bare = disconnect(bare, direction);
        }
        return settlePost(bare);
    }

    /**
     * Touches only WallBlock states that have UP. A straight run, meaning only north and
     * south or only east and west, keeps the current value, and every other pattern sets it true:
     * north plus east sets it, north plus south keeps it, and no sides at all sets it.
     */
    public static BlockState settlePost(BlockState state) {
        if (!(state.getBlock() instanceof WallBlock) || !state.hasProperty(WallBlock.UP)) {
            return state;
        }
        boolean north = connectsToward(state, Direction.NORTH);
        boolean east = connectsToward(state, Direction.EAST);
        boolean south = connectsToward(state, Direction.SOUTH);
        boolean west = connectsToward(state, Direction.WEST);
        boolean straight = north && south && !east && !west || east && west && !north && !south;
        return straight ? state : state.setValue(WallBlock.UP, true);
    }

    private static void enqueueAround(BlockPos pos) {
        enqueue(pos);
        for (var direction : Direction.values()) {
            enqueue(pos.relative(direction));
        }
    }

    private static void enqueue(BlockPos pos) {
        var scope = Scope.current();
        // The key set deduplicates, so a position sits in the queue at most once until it is
        // polled.
        if (scope.getSettleQueued().add(pos.asLong())) {
            scope.getSettleQueue().add(pos.immutable());
        }
    }

    private static void settle(ServerLevel level, BlockPos pos) {
        // Returns at once unless hasChunkAt accepts the position.
        if (!level.hasChunkAt(pos)) {
            return;
        }

        var host = Blocklogging.hostState(level, pos);
        // Iterates a copy because destroy and applyState can change the cell's overlays during the
        // loop.
        for (var overlay : List.copyOf(Cells.overlays(level, pos))) {
            var current = overlay.getState();
            if (!isConnector(current) || Blocklogging.at(level, pos, overlay) == null) {
                continue;
            }

            // The natural shape is computed with OverlayContext bound to this overlay and is then
            // fitted to the host state.
            final var natural = OverlayContext.call(level, pos, overlay, () -> Block.updateFromNeighbourShapes(current, level, pos));
            var fitted = Blocklogging.fit(natural, host, current);
            // Destruction needs both a failed fit and a non-null runAxis for natural; a failed fit
            // alone leaves the overlay as it is.
            if (fitted == null && Blocklogging.runAxis(natural, host) != null) {
                // The updated shape no longer fits the host, so the overlay is destroyed.
                Overlays.destroy(level, pos, overlay);
                enqueueAround(pos);
                continue;
            }
            // Neighbours are queued again only when applyState reports that it changed the state.
            if (fitted != null && fitted != current && Overlays.applyState(level, pos, overlay, fitted, Block.UPDATE_CLIENTS)) {
                enqueueAround(pos);
            }
        }

        var real = Cells.realState(level, pos);
        if (!isConnector(real)) {
            return;
        }
        // The real block is recomputed outside any overlay context, and a result for which
        // isAir is true is never written.
        var natural = OverlayContext.outside(() -> Block.updateFromNeighbourShapes(real, level, pos));
        if (natural != real && !natural.isAir()) {
            level.setBlock(pos, natural, 18);
            enqueueAround(pos);
        }
    }

    @Nullable
    private static Direction between(BlockPos from, BlockPos to) {
        // Checks to against from plus each direction's unit step; identical or non-adjacent
        // positions return null.
        for (var direction : Direction.values()) {
            if (from.getX() + direction.getStepX() == to.getX()
                    && from.getY() + direction.getStepY() == to.getY()
                    && from.getZ() + direction.getStepZ() == to.getZ()) {
                return direction;
            }
        }
        return null;
    }

    @Nullable
    private static Property<?> side(BlockState state, Direction direction) {
        // Matches the direction's getSerializedName name against property names, so only properties
        // named after directions are found.
        var name = direction.getSerializedName();
        for (var property : state.getProperties()) {
            if (property.getName().equals(name)) {
                return property;
            }
        }
        return null;
    }

    /**
     * A boolean is unconnected when false, and any other value is unconnected when its name is
     * none.
     */
    private static <T extends Comparable<T>> boolean isNone(BlockState state, Property<T> property) {
        var value = state.getValue(property);
        if (value instanceof Boolean connected) {
            return !connected;
        }
        return NONE.equals(property.getName(value));
    }

    private static <T extends Comparable<T>> BlockState withSide(BlockState state, Property<T> property, boolean connected) {
        // Picks the first listed value whose connectedness matches; if none matches, the state is
        // returned unchanged.
        for (var value : property.getPossibleValues()) {
            boolean none = value instanceof Boolean flag ? !flag : NONE.equals(property.getName(value));
            if (none != connected) {
                return state.setValue(property, value);
            }
        }
        return state;
    }
}
