/*
 * Lets connecting blocks, meaning states whose block is a class_2310 or a class_2544, see and join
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

import net.minecraft.class_1922;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2310;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2544;
import net.minecraft.class_2680;
import net.minecraft.class_2769;
import net.minecraft.class_3218;

import org.jetbrains.annotations.Nullable;

public final class Connections {
    /**
     * Pairs the asking connector with the position that viewing bound it for.
     */
    public record Viewer(class_2680 asking, class_2338 pos) {
    }

    private static final String NONE = "none";

    /**
     * Caps how many queued positions one update call settles; positions still queued when the cap
     * is hit are cleared, not deferred.
     */
    private static final int SETTLE_BUDGET = 256;

    private Connections() {
    }

    public static <T> T viewing(class_2680 asking, class_2338 pos, Supplier<T> action) {
        // Non-connectors run the action with no new binding, so an outer Viewer stays visible to
        // viewedAt.
        if (!isConnector(asking)) {
            return action.get();
        }
        return Scope.with(Scope.VIEWER, new Viewer(asking, pos.method_10062()), action);
    }

    @Nullable
    public static class_2680 viewedAt(class_1922 getter, class_2338 pos) {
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

    public static boolean isConnector(class_2680 state) {
        var block = state.method_26204();
        return block instanceof class_2310 || block instanceof class_2544;
    }

    @Nullable
    public static class_2680 loggedAt(class_1922 getter, class_2338 pos) {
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
    public static class_2680 forShape(class_2680 asking, class_1922 getter, class_2338 pos, class_2338 neighbour, class_2680 neighbourState) {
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

    public static class_2680 forCulling(class_2680 asking, class_1922 getter, class_2338 neighbour, class_2680 neighbourState) {
        // Any neighbour with an Offsets entry culls like the field_10124 default state, for every
        // asking state, before the connector check applies.
        if (Offsets.at(getter, neighbour) != null) {
            return class_2246.field_10124.method_9564();
        }
        if (!isConnector(asking)) {
            return neighbourState;
        }
        var logged = loggedAt(getter, neighbour);
        return logged != null ? logged : neighbourState;
    }

    public static void update(class_3218 level, class_2338 pos) {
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
                scope.getSettleQueued().remove(settled.method_10063());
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

    public static boolean involves(class_1922 getter, class_2338 pos) {
        // True if pos or any of its six face neighbours holds a logged connector.
        if (loggedAt(getter, pos) != null) {
            return true;
        }
        for (var direction : class_2350.values()) {
            if (loggedAt(getter, pos.method_10093(direction)) != null) {
                return true;
            }
        }
        return false;
    }

    public static boolean connectsToward(class_2680 state, class_2350 direction) {
        if (!isConnector(state)) {
            return false;
        }
        // States with no property named after the direction never connect that way.
        var property = side(state, direction);
        return property != null && !isNone(state, property);
    }

    public static boolean continuesThrough(class_2680 state, class_2350.class_2351 axis) {
        // True only when the state connects toward both directions of the axis.
        return connectsToward(state, class_2350.method_10169(axis, class_2350.class_2352.field_11060))
                && connectsToward(state, class_2350.method_10169(axis, class_2350.class_2352.field_11056));
    }

    public static class_2680 disconnect(class_2680 state, class_2350 direction) {
        if (!isConnector(state)) {
            return state;
        }
        var property = side(state, direction);
        return property == null ? state : withSide(state, property, false);
    }

    public static class_2680 connect(class_2680 state, class_2350 direction) {
        if (!isConnector(state)) {
            return state;
        }
        var property = side(state, direction);
        // Only a side that is currently unconnected changes, so an existing non-none value is kept
        // as it is.
        return property != null && isNone(state, property) ? withSide(state, property, true) : state;
    }

    public static class_2680 along(class_2680 state, class_2350.class_2351 axis) {
        var along = state;
        // Connects the field_11062 directions that lie on the axis and disconnects the others,
        // then settlePost recomputes field_11717.
        for (var direction : class_2350.class_2353.field_11062) {
            along = direction.method_10166() == axis ? connect(along, direction) : disconnect(along, direction);
        }
        return settlePost(along);
    }

    public static class_2680 bare(class_2680 state) {
        var bare = state;
        for (var direction : class_2350.class_2353.field_11062) {
            bare = disconnect(bare, direction);
        }
        return settlePost(bare);
    }

    /**
     * Touches only class_2544 states that have field_11717. A straight run, meaning only north and
     * south or only east and west, keeps the current value, and every other pattern sets it true:
     * north plus east sets it, north plus south keeps it, and no sides at all sets it.
     */
    public static class_2680 settlePost(class_2680 state) {
        if (!(state.method_26204() instanceof class_2544) || !state.method_28498(class_2544.field_11717)) {
            return state;
        }
        boolean north = connectsToward(state, class_2350.field_11043);
        boolean east = connectsToward(state, class_2350.field_11034);
        boolean south = connectsToward(state, class_2350.field_11035);
        boolean west = connectsToward(state, class_2350.field_11039);
        boolean straight = north && south && !east && !west || east && west && !north && !south;
        return straight ? state : state.method_11657(class_2544.field_11717, true);
    }

    private static void enqueueAround(class_2338 pos) {
        enqueue(pos);
        for (var direction : class_2350.values()) {
            enqueue(pos.method_10093(direction));
        }
    }

    private static void enqueue(class_2338 pos) {
        var scope = Scope.current();
        // The key set deduplicates, so a position sits in the queue at most once until it is
        // polled.
        if (scope.getSettleQueued().add(pos.method_10063())) {
            scope.getSettleQueue().add(pos.method_10062());
        }
    }

    private static void settle(class_3218 level, class_2338 pos) {
        // Returns at once unless method_22340 accepts the position.
        if (!level.method_22340(pos)) {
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
            final var natural = OverlayContext.call(level, pos, overlay, () -> class_2248.method_9510(current, level, pos));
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
            if (fitted != null && fitted != current && Overlays.applyState(level, pos, overlay, fitted, 2)) {
                enqueueAround(pos);
            }
        }

        var real = Cells.realState(level, pos);
        if (!isConnector(real)) {
            return;
        }
        // The real block is recomputed outside any overlay context, and a result for which
        // method_26215 is true is never written.
        var natural = OverlayContext.outside(() -> class_2248.method_9510(real, level, pos));
        if (natural != real && !natural.method_26215()) {
            level.method_8652(pos, natural, 18);
            enqueueAround(pos);
        }
    }

    @Nullable
    private static class_2350 between(class_2338 from, class_2338 to) {
        // Checks to against from plus each direction's unit step; identical or non-adjacent
        // positions return null.
        for (var direction : class_2350.values()) {
            if (from.method_10263() + direction.method_10148() == to.method_10263()
                    && from.method_10264() + direction.method_10164() == to.method_10264()
                    && from.method_10260() + direction.method_10165() == to.method_10260()) {
                return direction;
            }
        }
        return null;
    }

    @Nullable
    private static class_2769<?> side(class_2680 state, class_2350 direction) {
        // Matches the direction's method_15434 name against property names, so only properties
        // named after directions are found.
        var name = direction.method_15434();
        for (var property : state.method_28501()) {
            if (property.method_11899().equals(name)) {
                return property;
            }
        }
        return null;
    }

    /**
     * A boolean is unconnected when false, and any other value is unconnected when its name is
     * none.
     */
    private static <T extends Comparable<T>> boolean isNone(class_2680 state, class_2769<T> property) {
        var value = state.method_11654(property);
        if (value instanceof Boolean connected) {
            return !connected;
        }
        return NONE.equals(property.method_11901(value));
    }

    private static <T extends Comparable<T>> class_2680 withSide(class_2680 state, class_2769<T> property, boolean connected) {
        // Picks the first listed value whose connectedness matches; if none matches, the state is
        // returned unchanged.
        for (var value : property.method_11898()) {
            boolean none = value instanceof Boolean flag ? !flag : NONE.equals(property.method_11901(value));
            if (none != connected) {
                return state.method_11657(property, value);
            }
        }
        return state;
    }
}
