/*
 * Folds overlay blocks into redstone signal and comparator reads. adjust takes the value a query
 * has already computed. When the level has offgrid cells, it may zero that value for a block moved
 * into a support, raises it to the strongest overlay source in the cell, and lets Offsets apply
 * relocated signals. Overlay states are queried through OverlayContext.call. A per-thread set from
 * Scope marks positions mid-query, so a nested query at the same position returns its original
 * value.
 */
package dev.zalvenex.offgrid.world;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Redstone signals and comparator output contributed by overlay blocks.
 */
public final class Signals {

    private Signals() {
    }

    /**
     * The signal at {@code pos}, raised to the strongest overlay source there, zeroed where the
     * block has moved into a support, and adjusted for relocated signals. A query already in
     * progress at the same position answers with the original value.
     */
    public static int adjust(BlockState self, BlockGetter getter, BlockPos pos, Direction direction, boolean direct,
                             int original) {
        // Only a full level has an index, so other getters pass the value through.
        if (!(getter instanceof Level level)) {
            return original;
        }
        OffgridIndex index = OffgridIndex.of(level);
        if (index == null || index.isEmpty()) {
            return original;
        }
        // While an overlay context is active at pos, the value is left as it is.
        if (OverlayContext.isActiveAt(level, pos)) {
            return original;
        }

        LongOpenHashSet queries = Scope.current().getSignalQueries(direct);
        long key = pos.asLong();
        // add fails when the key is already present, meaning this kind of query has re-entered
        // itself at pos, and returning the original ends the recursion.
        if (!queries.add(key)) {
            return original;
        }

        try {
            int result = original;
            // Zeroing comes first, so an overlay source in the cell can still raise the result
            // again; for example, an original 15 zeroed and an overlay giving 7 yields 7.
            if (!Offsets.isReadingSource() && Offsets.movedIntoSupport(level, pos, self)) {
                result = 0;
            }
            Cell cell = index.getCell(pos);
            if (cell != null) {
                for (Overlay overlay : cell.overlays()) {
                    BlockState state = overlay.getState();
                    // States that are not signal sources are never queried.
                    if (!state.isSignalSource()) {
                        continue;
                    }
                    int signal = OverlayContext.call(level, pos, overlay, () ->
                            direct
                                    ? state.getDirectSignal(level, pos, direction)
                                    : state.getSignal(level, pos, direction)
                    );
                    result = Math.max(result, signal);
                }
            }
            // While reading source both Offsets steps are skipped, so the result is just the
            // original raised by the overlays.
            if (!Offsets.isReadingSource()) {
                result = Offsets.relocatedSignal(level, pos, direction, direct, result);
            }
            return result;
        } finally {
            // Removed whatever happens, so an exception does not leave pos marked as mid-query.
            queries.remove(key);
        }
    }

    /** Whether an overlay block at pos is itself a signal source. */
    public static boolean hasSource(Level level, BlockPos pos) {
        for (Overlay overlay : Cells.overlays(level, pos)) {
            if (overlay.getState().isSignalSource()) {
                return true;
            }
        }
        return false;
    }

    /** The strongest analog output a comparator would read at pos, across overlay blocks. */
    public static int analogOutput(Level level, BlockPos pos) {
        // Starts at 0, so a cell with no overlays, or none with analog output, reads 0.
        int best = 0;
        for (Overlay overlay : Cells.overlays(level, pos)) {
            BlockState state = overlay.getState();
            if (!state.hasAnalogOutputSignal()) {
                continue;
            }
            int output = OverlayContext.call(level, pos, overlay, () -> state.getAnalogOutputSignal(level, pos));
            best = Math.max(best, output);
        }
        return best;
    }
}
