/*
 * Reads and writes per-position cells of overlays kept in each chunk's platform data, and finds
 * them through OffgridIndex when it holds the chunk. Every write goes through apply. apply swaps
 * the cell only if the change returns a new instance, flags the chunk and re-registers it with the
 * index. It then either sends a CellSync to tracking players and queues a cover check for
 * ServerLevel levels, or calls the client listener for any other level. The snapshot methods turn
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

import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

public final class Cells {
    /**
     * Shared empty stableSlots array for every call that has no stable slots, so those calls do
     * not each allocate one.
     */
    private static final int[] NONE = new int[0];

    /**
     * A no-op until setClientListener replaces it, so updates on non-ServerLevel levels do nothing
     * extra until then; it is a plain static, so the last listener set wins.
     */
    private static BiConsumer<Level, BlockPos> clientListener = (level, pos) -> {
    };

    private Cells() {
    }

    public static void setClientListener(BiConsumer<Level, BlockPos> listener) {
        clientListener = listener;
    }

    @Nullable
    public static Cell get(@Nullable BlockGetter getter, BlockPos pos) {
        return OffgridIndex.cellAt(getter, pos);
    }

    public static List<Overlay> overlays(@Nullable BlockGetter getter, BlockPos pos) {
        var cell = get(getter, pos);
        return cell == null ? List.of() : cell.overlays();
    }

    @Nullable
    public static Overlay find(@Nullable BlockGetter getter, BlockPos pos, int overlayId) {
        var cell = get(getter, pos);
        return cell == null ? null : cell.find(overlayId);
    }

    public static boolean contains(@Nullable BlockGetter getter, BlockPos pos, Overlay overlay) {
        // Compares by identity, so an equal but distinct Overlay with the same id gives false.
        return find(getter, pos, overlay.getId()) == overlay;
    }

    public static boolean hasOverlays(@Nullable BlockGetter getter, BlockPos pos) {
        var cell = get(getter, pos);
        return cell != null && cell.hasOverlays();
    }

    @Nullable
    public static LevelChunk chunkAt(Level level, BlockPos pos) {
        // Shifts the first and third coordinates right by 4, so x=37, z=-1 give 2, -1; the
        // arithmetic shift rounds negatives down rather than toward zero.
        return level.getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4);
    }

    public static BlockState realState(Level level, BlockPos pos) {
        var chunk = chunkAt(level, pos);
        // Reads the chunk's own state and ignores cells; a missing chunk reads as the AIR
        // default state rather than null.
        return chunk == null ? Blocks.AIR.defaultBlockState() : chunk.getBlockState(pos);
    }

    @Nullable
    public static OffgridChunk data(Level level, BlockPos pos, boolean create) {
        var index = OffgridIndex.of(level);
        if (index != null) {
            var indexed = index.getChunk(ChunkPos.asLong(pos.getX() >> 4, pos.getZ() >> 4));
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

    public static boolean update(Level level, BlockPos pos, UnaryOperator<Cell> change) {
        return update(level, pos, change, NONE);
    }

    /**
     * Same path as update but never sends a CellSync; covers are still queued and the client
     * listener still runs.
     */
    public static boolean updateSilently(Level level, BlockPos pos, UnaryOperator<Cell> change) {
        return apply(level, pos, change, false, NONE);
    }

    /**
     * stableSlots is passed into the CellSync unchanged.
     */
    public static boolean update(Level level, BlockPos pos, UnaryOperator<Cell> change, int[] stableSlots) {
        return apply(level, pos, change, true, stableSlots);
    }

    /**
     * Returns true only when the chunk is present and the change produced a different instance;
     * otherwise nothing is written, flagged or sent.
     */
    private static boolean apply(Level level, BlockPos pos, UnaryOperator<Cell> change, boolean sync, int[] stableSlots) {
        var chunk = chunkAt(level, pos);
        if (chunk == null) {
            return false;
        }

        var data = Services.PLATFORM.getOrCreateChunkData(chunk);
        long key = pos.asLong();
        var old = data.getOrEmpty(key);
        var next = change.apply(old);
        // Identity, not equals: rebuilding an equal cell still counts as a change, while returning
        // the argument is a no-op.
        if (next == old) {
            return false;
        }

        data.put(key, next);
        // Sets the same chunk flag that markUnsaved sets.
        chunk.setUnsaved(true);
        var index = OffgridIndex.of(level);
        if (index != null) {
            // Re-registers on every write because track skips empty data, so a chunk that had no
            // cells may be missing from the index.
            index.track(chunk.getPos().toLong(), data);
        }
        if (old.light() != next.light()) {
            level.getChunkSource().getLightEngine().checkBlock(pos);
        }

        if (level instanceof ServerLevel serverLevel) {
            if (sync) {
                sync(serverLevel, pos, next, stableSlots);
            }
            // Only non-empty cells queue a cover check, and Covers.queue also bails unless the
            // real state is covered.
            if (!next.isEmpty()) {
                Covers.queue(serverLevel, pos);
            }
        } else {
            // Every level that is not a ServerLevel takes this branch, whatever sync is.
            clientListener.accept(level, pos);
        }
        return true;
    }

    public static void markUnsaved(Level level, BlockPos pos) {
        var chunk = chunkAt(level, pos);
        if (chunk != null) {
            chunk.setUnsaved(true);
        }
    }

    public static void sync(ServerLevel level, BlockPos pos) {
        var cell = get(level, pos);
        // Falls back to Cell.EMPTY when get finds nothing, so an absent cell still produces a
        // packet.
        sync(level, pos, cell == null ? Cell.EMPTY : cell, NONE);
    }

    public static void sendTo(ServerPlayer player, ServerLevel level, BlockPos pos) {
        var cell = get(level, pos);
        // Sends to one player only, always with no stable slots.
        var packet = new CellSync(snapshot(level, pos.asLong(), cell == null ? Cell.EMPTY : cell), NONE);
        ImmersivePortals.sending(level, player, () -> OffgridNetwork.sendToPlayer(player, OffgridNetwork.CELL, packet));
    }

    private static void sync(ServerLevel level, BlockPos pos, Cell cell, int[] stableSlots) {
        sendTracking(level, pos, OffgridNetwork.CELL, new CellSync(snapshot(level, pos.asLong(), cell), stableSlots));
    }

    /**
     * Decodes the packed key back into a position for materialize. An overlay's nbt comes from
     * BlockEntities.updateTag only when materialize yields a block entity, and otherwise stays
     * null.
     */
    public static CellData snapshot(ServerLevel level, long key, Cell cell) {
        var pos = BlockPos.of(key);
        List<OverlayData> overlayData = new ArrayList<>(cell.overlays().size());
        for (Overlay overlay : cell.overlays()) {
            var blockEntity = overlay.materialize(level, pos);
            var nbt = blockEntity == null ? null : BlockEntities.updateTag(blockEntity, level.registryAccess());
            overlayData.add(new OverlayData(overlay.getId(), overlay.getState(), overlay.getOffset(), nbt));
        }
        return new CellData(key, cell.offset(), overlayData);
    }

    @Nullable
    public static ChunkSync snapshot(ServerLevel level, LevelChunk chunk) {
        var data = Services.PLATFORM.getChunkData(chunk);
        // A chunk with no data or no cells yields null, and sendChunk then sends nothing.
        if (data == null || data.getCells().isEmpty()) {
            return null;
        }

        List<CellData> cells = new ArrayList<>(data.getCells().size());
        for (Long2ObjectMap.Entry<Cell> entry : data.getCells().long2ObjectEntrySet()) {
            cells.add(snapshot(level, entry.getLongKey(), entry.getValue()));
        }
        return new ChunkSync(chunk.getPos().toLong(), cells);
    }

    public static void sendChunk(ServerPlayer player, ServerLevel level, LevelChunk chunk) {
        var packet = snapshot(level, chunk);
        if (packet != null) {
            ImmersivePortals.sending(level, player, () -> OffgridNetwork.sendToPlayer(player, OffgridNetwork.CHUNK, packet));
        }
    }

    public static <T> void sendTracking(ServerLevel level, BlockPos pos, PacketType<T> type, T packet) {
        for (var player : playersTracking(level, pos)) {
            ImmersivePortals.sending(level, player, () -> OffgridNetwork.sendToPlayer(player, type, packet));
        }
    }

    public static List<ServerPlayer> playersTracking(ServerLevel level, BlockPos pos) {
        if (ImmersivePortals.isLoaded()) {
            // When ImmersivePortals is loaded, its viewer list fully replaces the level's own
            // tracking lookup.
            return ImmersivePortals.viewers(level, pos);
        }
        return level.getChunkSource().chunkMap.getPlayers(new ChunkPos(pos), false);
    }

    public static void track(Level level, LevelChunk chunk) {
        // Empty or unindexable data is skipped, which is why apply re-tracks after each write.
        var data = Services.PLATFORM.getChunkData(chunk);
        var index = OffgridIndex.of(level);
        if (data == null || index == null || data.isEmpty()) {
            return;
        }
        index.track(chunk.getPos().toLong(), data);
    }

    public static void untrack(Level level, LevelChunk chunk) {
        // Only chunks the index already holds are processed; the chunk is removed from the index
        // before its overlays are handled.
        var index = OffgridIndex.of(level);
        if (index == null) {
            return;
        }
        OffgridChunk data = index.getChunk(chunk.getPos().toLong());
        if (data == null) {
            return;
        }

        index.untrack(chunk.getPos().toLong());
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
