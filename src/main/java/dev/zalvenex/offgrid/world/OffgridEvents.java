/*
 * Forwards level, chunk and player lifecycle events to the off-grid code. On both sides a level
 * tick runs the overlay ticker before focus. Chunk load starts tracking on both sides, but only
 * the server restores ticks, materializes overlays and relights. Level unload empties the index,
 * and logout passes the player to Interactions.forget.
 */
package dev.zalvenex.offgrid.world;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2818;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Loader-neutral event handlers.
 */
public final class OffgridEvents {
    private OffgridEvents() {
    }

    /**
     * Runs the overlay ticker and focus updates for a server level.
     */
    public static void onServerLevelTick(class_3218 level) {
        OverlayTicker.tickServer(level);
        OverlayFocus.tick(level);
    }

    /**
     * Runs the overlay ticker and focus updates for a client level.
     */
    public static void onClientLevelTick(class_1937 level) {
        OverlayTicker.tickClient(level);
        OverlayFocus.tick(level);
    }

    /**
     * Restores scheduled ticks and materializes all overlays persisted in {@code chunk}.
     */
    public static void onChunkLoad(class_1937 level, class_2818 chunk) {
        Cells.track(level, chunk);
        // A client level only tracks the chunk; everything after this point runs on the server
        // alone.
        if (!(level instanceof class_3218 serverLevel)) {
            return;
        }
        OffgridIndex index = OffgridIndex.of(level);
        OffgridChunk data = index == null ? null : index.getChunk(chunk.method_12004().method_8324());
        // A chunk with no stored off-grid data needs nothing further.
        if (data == null) {
            return;
        }
        OverlayTicker.restore(serverLevel, data);
        // Every overlay of every stored cell is materialized at the host position decoded from its
        // packed key.
        for (var entry : data.getCells().long2ObjectEntrySet()) {
            class_2338 host = class_2338.method_10092(entry.getLongKey());
            Cell cell = entry.getValue();
            for (var overlay : cell.overlays()) {
                overlay.materialize(level, host);
            }
            // Relight hosts of light-emitting cells.
            if (cell.light() > 0) {
                level.method_8398().method_12130().method_15513(host);
            }
        }
    }

    public static void onChunkUnload(class_1937 level, class_2818 chunk) {
        Cells.untrack(level, chunk);
    }

    /**
     * Clears the index so geometry cannot outlive its level.
     */
    public static void onLevelUnload(class_1937 level) {
        OffgridIndex index = OffgridIndex.of(level);
        if (index != null) {
            index.clear();
        }
    }

    public static void onPlayerLogout(class_3222 player) {
        Interactions.forget(player);
    }

    /**
     * Pushes every cell of {@code chunk} to the player that just received it.
     */
    public static void onChunkSent(class_3222 player, class_3218 level, class_2818 chunk) {
        Cells.sendChunk(player, level, chunk);
    }
}
