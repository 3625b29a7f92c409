/*
 * Forwards level, chunk and player lifecycle events to the off-grid code. On both sides a level
 * tick runs the overlay ticker before focus. Chunk load starts tracking on both sides, but only
 * the server restores ticks, materializes overlays and relights. Level unload empties the index,
 * and logout passes the player to Interactions.forget.
 */
package dev.zalvenex.offgrid.world;

import net.minecraft.world.level.Level;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Loader-neutral event handlers.
 */
public final class OffgridEvents {
    private OffgridEvents() {
    }

    /**
     * Runs the overlay ticker and focus updates for a server level.
     */
    public static void onServerLevelTick(ServerLevel level) {
        OverlayTicker.tickServer(level);
        OverlayFocus.tick(level);
    }

    /**
     * Runs the overlay ticker and focus updates for a client level.
     */
    public static void onClientLevelTick(Level level) {
        OverlayTicker.tickClient(level);
        OverlayFocus.tick(level);
    }

    /**
     * Restores scheduled ticks and materializes all overlays persisted in {@code chunk}.
     */
    public static void onChunkLoad(Level level, LevelChunk chunk) {
        Cells.track(level, chunk);
        // A client level only tracks the chunk; everything after this point runs on the server
        // alone.
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        OffgridIndex index = OffgridIndex.of(level);
        OffgridChunk data = index == null ? null : index.getChunk(chunk.getPos().toLong());
        // A chunk with no stored off-grid data needs nothing further.
        if (data == null) {
            return;
        }
        OverlayTicker.restore(serverLevel, data);
        // Every overlay of every stored cell is materialized at the host position decoded from its
        // packed key.
        for (var entry : data.getCells().long2ObjectEntrySet()) {
            BlockPos host = BlockPos.of(entry.getLongKey());
            Cell cell = entry.getValue();
            for (var overlay : cell.overlays()) {
                overlay.materialize(level, host);
            }
            // Relight hosts of light-emitting cells.
            if (cell.light() > 0) {
                level.getChunkSource().getLightEngine().checkBlock(host);
            }
        }
    }

    public static void onChunkUnload(Level level, LevelChunk chunk) {
        Cells.untrack(level, chunk);
    }

    /**
     * Clears the index so geometry cannot outlive its level.
     */
    public static void onLevelUnload(Level level) {
        OffgridIndex index = OffgridIndex.of(level);
        if (index != null) {
            index.clear();
        }
    }

    public static void onPlayerLogout(ServerPlayer player) {
        Interactions.forget(player);
    }

    /**
     * Pushes every cell of {@code chunk} to the player that just received it.
     */
    public static void onChunkSent(ServerPlayer player, ServerLevel level, LevelChunk chunk) {
        Cells.sendChunk(player, level, chunk);
    }
}
