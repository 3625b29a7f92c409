/*
 * Reads and writes per-position cells of overlays kept in each chunk's platform data, and finds
 * them through OffgridIndex when it holds the chunk. Every write goes through apply. apply swaps
 * the cell only if the change returns a new instance, flags the chunk and re-registers it with the
 * index. It then either sends a CellSync to tracking players and queues a cover check for
 * class_3218 levels, or calls the client listener for any other level. The snapshot methods turn
 * cells into CellData and ChunkSync packets, and all sending is routed through
 * ImmersivePortals.sending. track and untrack keep the index in step with chunks, and untrack
 * saves and discards any block entity held by the dropped overlays.
 */
package dev.zalvenex.offgrid.world;

import dev.zalvenex.offgrid.compat.portals.ImmersivePortals;
import dev.zalvenex.offgrid.network.CellData;
import dev.zalvenex.offgrid.network.CellSync;
import dev.zalvenex.offgrid.network.ChunkSync;
import dev.zalvenex.offgrid.network.OffgridNetwork;
import dev.zalvenex.offgrid.network.OverlayData;
import dev.zalvenex.offgrid.network.PacketType;
import dev.zalvenex.offgrid.platform.Services;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.UnaryOperator;

import net.minecraft.class_1922;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.jetbrains.annotations.Nullable;

public final class Cells {
    /**
     * Shared empty stableSlots array for every call that has no stable slots, so those calls do
     * not each allocate one.
     */
    private static final int[] NONE = new int[0];

    /**
     * A no-op until setClientListener replaces it, so updates on non-class_3218 levels do nothing
     * extra until then; it is a plain static, so the last listener set wins.
     */
    private static BiConsumer<class_1937, class_2338> clientListener = (level, pos) -> {
    };

    private Cells() {
    }

    public static void setClientListener(BiConsumer<class_1937, class_2338> listener) {
        clientListener = listener;
    }

    @Nullable
    public static Cell get(@Nullable class_1922 getter, class_2338 pos) {
        return OffgridIndex.cellAt(getter, pos);
    }

    public static List<Overlay> overlays(@Nullable class_1922 getter, class_2338 pos) {
        var cell = get(getter, pos);
        return cell == null ? List.of() : cell.overlays();
    }

    @Nullable
    public static Overlay find(@Nullable class_1922 getter, class_2338 pos, int overlayId) {
        var cell = get(getter, pos);
        return cell == null ? null : cell.find(overlayId);
    }

    public static boolean contains(@Nullable class_1922 getter, class_2338 pos, Overlay overlay) {
        // Compares by identity, so an equal but distinct Overlay with the same id gives false.
        return find(getter, pos, overlay.getId()) == overlay;
    }

    public static boolean hasOverlays(@Nullable class_1922 getter, class_2338 pos) {
        var cell = get(getter, pos);
        return cell != null && cell.hasOverlays();
    }

    @Nullable
    public static class_2818 chunkAt(class_1937 level, class_2338 pos) {
        // Shifts the first and third coordinates right by 4, so x=37, z=-1 give 2, -1; the
        // arithmetic shift rounds negatives down rather than toward zero.
        return level.method_8398().method_21730(pos.method_10263() >> 4, pos.method_10260() >> 4);
    }

    public static class_2680 realState(class_1937 level, class_2338 pos) {
        var chunk = chunkAt(level, pos);
        // Reads the chunk's own state and ignores cells; a missing chunk reads as the field_10124
        // default state rather than null.
        return chunk == null ? class_2246.field_10124.method_9564() : chunk.method_8320(pos);
    }

    @Nullable
    public static OffgridChunk data(class_1937 level, class_2338 pos, boolean create) {
        var index = OffgridIndex.of(level);
        if (index != null) {
            var indexed = index.getChunk(class_1923.method_8331(pos.method_10263() >> 4, pos.method_10260() >> 4));
            if (indexed != null) {
                return indexed;
            }
        }

        var chunk = chunkAt(level, pos);
        if (chunk == null) {
            return null;
        }
        return create ? Services.PLATFORM.getOrCreateChunkData(chunk) : Services.PLATFORM.getChunkData(chunk);
    }

    public static boolean update(class_1937 level, class_2338 pos, UnaryOperator<Cell> change) {
        return update(level, pos, change, NONE);
    }

    /**
     * Same path as update but never sends a CellSync; covers are still queued and the client
     * listener still runs.
     */
    public static boolean updateSilently(class_1937 level, class_2338 pos, UnaryOperator<Cell> change) {
        return apply(level, pos, change, false, NONE);
    }

    /**
     * stableSlots is passed into the CellSync unchanged.
     */
    public static boolean update(class_1937 level, class_2338 pos, UnaryOperator<Cell> change, int[] stableSlots) {
        return apply(level, pos, change, true, stableSlots);
    }

    /**
     * Returns true only when the chunk is present and the change produced a different instance;
     * otherwise nothing is written, flagged or sent.
     */
    private static boolean apply(class_1937 level, class_2338 pos, UnaryOperator<Cell> change, boolean sync, int[] stableSlots) {
        var chunk = chunkAt(level, pos);
        if (chunk == null) {
            return false;
        }

        var data = Services.PLATFORM.getOrCreateChunkData(chunk);
        long key = pos.method_10063();
        var old = data.getOrEmpty(key);
        var next = change.apply(old);
        // Identity, not equals: rebuilding an equal cell still counts as a change, while returning
        // the argument is a no-op.
        if (next == old) {
            return false;
        }

        data.put(key, next);
        // Sets the same chunk flag that markUnsaved sets.
        chunk.method_12008(true);
        var index = OffgridIndex.of(level);
        if (index != null) {
            // Re-registers on every write because track skips empty data, so a chunk that had no
            // cells may be missing from the index.
            index.track(chunk.method_12004().method_8324(), data);
        }
        if (old.light() != next.light()) {
            level.method_8398().method_12130().method_15513(pos);
        }

        if (level instanceof class_3218 serverLevel) {
            if (sync) {
                sync(serverLevel, pos, next, stableSlots);
            }
            // Only non-empty cells queue a cover check, and Covers.queue also bails unless the
            // real state is covered.
            if (!next.isEmpty()) {
                Covers.queue(serverLevel, pos);
            }
        } else {
            // Every level that is not a class_3218 takes this branch, whatever sync is.
            clientListener.accept(level, pos);
        }
        return true;
    }

    public static void markUnsaved(class_1937 level, class_2338 pos) {
        var chunk = chunkAt(level, pos);
        if (chunk != null) {
            chunk.method_12008(true);
        }
    }

    public static void sync(class_3218 level, class_2338 pos) {
        var cell = get(level, pos);
        // Falls back to Cell.EMPTY when get finds nothing, so an absent cell still produces a
        // packet.
        sync(level, pos, cell == null ? Cell.EMPTY : cell, NONE);
    }

    public static void sendTo(class_3222 player, class_3218 level, class_2338 pos) {
        var cell = get(level, pos);
        // Sends to one player only, always with no stable slots.
        var packet = new CellSync(snapshot(level, pos.method_10063(), cell == null ? Cell.EMPTY : cell), NONE);
        ImmersivePortals.sending(level, player, () -> OffgridNetwork.sendToPlayer(player, OffgridNetwork.CELL, packet));
    }

    private static void sync(class_3218 level, class_2338 pos, Cell cell, int[] stableSlots) {
        sendTracking(level, pos, OffgridNetwork.CELL, new CellSync(snapshot(level, pos.method_10063(), cell), stableSlots));
    }

    /**
     * Decodes the packed key back into a position for materialize. An overlay's nbt comes from
     * BlockEntities.updateTag only when materialize yields a block entity, and otherwise stays
     * null.
     */
    public static CellData snapshot(class_3218 level, long key, Cell cell) {
        var pos = class_2338.method_10092(key);
        List<OverlayData> overlayData = new ArrayList<>(cell.overlays().size());
        for (Overlay overlay : cell.overlays()) {
            var blockEntity = overlay.materialize(level, pos);
            var nbt = blockEntity == null ? null : BlockEntities.updateTag(blockEntity, level.method_30349());
            overlayData.add(new OverlayData(overlay.getId(), overlay.getState(), overlay.getOffset(), nbt));
        }
        return new CellData(key, cell.offset(), overlayData);
    }

    @Nullable
    public static ChunkSync snapshot(class_3218 level, class_2818 chunk) {
        var data = Services.PLATFORM.getChunkData(chunk);
        // A chunk with no data or no cells yields null, and sendChunk then sends nothing.
        if (data == null || data.getCells().isEmpty()) {
            return null;
        }

        List<CellData> cells = new ArrayList<>(data.getCells().size());
        for (Long2ObjectMap.Entry<Cell> entry : data.getCells().long2ObjectEntrySet()) {
            cells.add(snapshot(level, entry.getLongKey(), entry.getValue()));
        }
        return new ChunkSync(chunk.method_12004().method_8324(), cells);
    }

    public static void sendChunk(class_3222 player, class_3218 level, class_2818 chunk) {
        var packet = snapshot(level, chunk);
        if (packet != null) {
            ImmersivePortals.sending(level, player, () -> OffgridNetwork.sendToPlayer(player, OffgridNetwork.CHUNK, packet));
        }
    }

    public static <T> void sendTracking(class_3218 level, class_2338 pos, PacketType<T> type, T packet) {
        for (var player : playersTracking(level, pos)) {
            ImmersivePortals.sending(level, player, () -> OffgridNetwork.sendToPlayer(player, type, packet));
        }
    }

    public static List<class_3222> playersTracking(class_3218 level, class_2338 pos) {
        if (ImmersivePortals.isLoaded()) {
            // When ImmersivePortals is loaded, its viewer list fully replaces the level's own
            // tracking lookup.
            return ImmersivePortals.viewers(level, pos);
        }
        return level.method_14178().field_17254.method_17210(new class_1923(pos), false);
    }

    public static void track(class_1937 level, class_2818 chunk) {
        // Empty or unindexable data is skipped, which is why apply re-tracks after each write.
        var data = Services.PLATFORM.getChunkData(chunk);
        var index = OffgridIndex.of(level);
        if (data == null || index == null || data.isEmpty()) {
            return;
        }
        index.track(chunk.method_12004().method_8324(), data);
    }

    public static void untrack(class_1937 level, class_2818 chunk) {
        // Only chunks the index already holds are processed; the chunk is removed from the index
        // before its overlays are handled.
        var index = OffgridIndex.of(level);
        if (index == null) {
            return;
        }
        OffgridChunk data = index.getChunk(chunk.method_12004().method_8324());
        if (data == null) {
            return;
        }

        index.untrack(chunk.method_12004().method_8324());
        for (Cell cell : data.getCells().values()) {
            for (Overlay overlay : cell.overlays()) {
                // Only overlays that currently hold a block entity are saved, then discarded.
                if (overlay.getBlockEntity() != null) {
                    overlay.saveBlockEntity();
                    overlay.discardBlockEntity();
                }
            }
        }
    }
}
