/*
 * Indexes a level's off-grid data: a map from chunk key to OffgridChunk, the current focus map,
 * the level's task queues, and a short-lived buffer of cells passed across a block move. The chunk
 * and focus maps are published as immutable maps through volatile fields. Synchronized writers
 * replace a whole map at once, while readers take a snapshot without locking. The static helpers
 * reach the index through OffgridIndexHolder and treat any other getter as having no off-grid
 * data.
 */
package dev.zalvenex.offgrid.world;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMaps;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;

import org.jetbrains.annotations.Nullable;

public final class OffgridIndex {
    /**
     * The age limit for a buffered moving cell, in the units of the time arguments. Age is the
     * given time minus the stored time, so an entry stored at 100 is still returned at 140 but not
     * at 141.
     */
    private static final long MOVING_CELL_LIFETIME = 40L;

    private final LevelTasks tasks = new LevelTasks();
    /**
     * Unlike the chunk and focus maps, this is a plain mutable map and no method that touches it
     * is synchronized.
     */
    private final Long2ObjectOpenHashMap<MovingCellEntry> movingCells = new Long2ObjectOpenHashMap<>();
    private volatile Long2ObjectMap<OffgridChunk> chunks = Long2ObjectMaps.emptyMap();
    private volatile Long2ObjectMap<OverlayFocus.Focus> focuses = Long2ObjectMaps.emptyMap();

    @Nullable
    public static OffgridIndex of(@Nullable BlockGetter getter) {
        return getter instanceof OffgridIndexHolder holder ? holder.offgrid$getIndex() : null;
    }

    /**
     * Whether {@code getter} contains an off-grid cell at {@code (x, y, z)}.
     */
    public static boolean hasCell(@Nullable BlockGetter getter, int x, int y, int z) {
        OffgridIndex index = of(getter);
        // isEmpty skips the chunk lookup when no chunk is tracked.
        return index != null && !index.isEmpty() && index.getCell(x, y, z) != null;
    }

    /**
     * Whether any off-grid cell lies in chunk section {@code sectionIndex} of {@code chunk};
     * a section-granular form of {@link #hasCell}. Only level chunks are considered.
     */
    public static boolean hasCellsInSection(ChunkAccess chunk, int sectionIndex) {
        // A chunk that is not a LevelChunk is always reported as having no cells.
        if (!(chunk instanceof LevelChunk levelChunk)) {
            return false;
        }
        OffgridIndex index = of(levelChunk.getLevel());
        if (index == null || index.isEmpty()) {
            return false;
        }
        OffgridChunk data = index.getChunk(chunk.getPos().toLong());
        // The section index is turned into a section Y through the chunk before the cached lookup.
        return data != null && data.hasCellsInSection(chunk.getSectionYFromSectionIndex(sectionIndex));
    }

    /**
     * The cell occupying {@code pos}, or {@code null} if none.
     */
    @Nullable
    public static Cell cellAt(@Nullable BlockGetter getter, BlockPos pos) {
        OffgridIndex index = of(getter);
        return index == null ? null : index.getCell(pos.getX(), pos.getY(), pos.getZ());
    }

    public LevelTasks getTasks() {
        return tasks;
    }

    public void putMovingCell(long pos, AssembledCell cell, long time) {
        // Each insert first evicts entries that are too old relative to the new time, so the
        // buffer holds only recent moves.
        movingCells.values().removeIf(entry -> time - entry.time() > MOVING_CELL_LIFETIME);
        movingCells.put(pos, new MovingCellEntry(cell, time));
    }

    public @Nullable AssembledCell takeMovingCell(long pos, long time) {
        // The entry is removed even when it has expired, so each buffered cell is handed out at
        // most once.
        MovingCellEntry entry = movingCells.remove(pos);
        return entry == null || time - entry.time() > MOVING_CELL_LIFETIME ? null : entry.cell();
    }

    public boolean isEmpty() {
        return chunks.isEmpty();
    }

    public Long2ObjectMap<OffgridChunk> getChunks() {
        return chunks;
    }

    public @Nullable OffgridChunk getChunk(long chunkKey) {
        return chunks.get(chunkKey);
    }

    @Nullable
    public Cell getCell(BlockPos pos) {
        return getCell(pos.getX(), pos.getY(), pos.getZ());
    }

    @Nullable
    public Cell getCell(long pos) {
        return getCell(BlockPos.getX(pos), BlockPos.getY(pos), BlockPos.getZ(pos));
    }

    @Nullable
    public Cell getCell(int x, int y, int z) {
        Long2ObjectMap<OffgridChunk> current = chunks;
        if (current.isEmpty()) {
            return null;
        }
        // The chunk key comes from the block coordinates shifted right by 4. The shift is
        // arithmetic, so x = -1 lands in chunk -1, not chunk 0.
        OffgridChunk chunk = current.get(ChunkPos.asLong(x >> 4, z >> 4));
        return chunk == null ? null : chunk.get(BlockPos.asLong(x, y, z));
    }

    /**
     * The chunk's off-grid data, creating and tracking an empty entry when none
     * exists.
     */
    public synchronized OffgridChunk detachedChunk(long chunkKey) {
        // Synchronized, like track, so two callers cannot create separate entries for the same
        // key.
        OffgridChunk chunk = chunks.get(chunkKey);
        if (chunk != null) {
            return chunk;
        }
        OffgridChunk created = new OffgridChunk();
        track(chunkKey, created);
        return created;
    }

    public synchronized void track(long chunkKey, OffgridChunk chunk) {
        // Tracking the same instance again skips the copy; a different instance replaces the old
        // one.
        if (chunks.get(chunkKey) == chunk) {
            return;
        }
        Long2ObjectOpenHashMap<OffgridChunk> next = new Long2ObjectOpenHashMap<>(chunks);
        next.put(chunkKey, chunk);
        chunks = Long2ObjectMaps.unmodifiable(next);
    }

    public synchronized void untrack(long chunkKey) {
        if (!chunks.containsKey(chunkKey)) {
            return;
        }
        Long2ObjectOpenHashMap<OffgridChunk> next = new Long2ObjectOpenHashMap<>(chunks);
        next.remove(chunkKey);
        chunks = next.isEmpty()
                ? Long2ObjectMaps.emptyMap()
                : Long2ObjectMaps.unmodifiable(next);
    }

    public Long2ObjectMap<OverlayFocus.Focus> getFocuses() {
        return focuses;
    }

    public synchronized void setFocuses(Long2ObjectMap<OverlayFocus.Focus> focuses) {
        // A non-empty map is wrapped rather than copied, so a later change to the caller's map
        // would show through.
        this.focuses = focuses.isEmpty()
                ? Long2ObjectMaps.emptyMap()
                : Long2ObjectMaps.unmodifiable(focuses);
    }

    /**
     * The moving-cell buffer is not cleared here.
     */
    public synchronized void clear() {
        chunks = Long2ObjectMaps.emptyMap();
        focuses = Long2ObjectMaps.emptyMap();
        tasks.clear();
    }

    private record MovingCellEntry(AssembledCell cell, long time) { }
}
