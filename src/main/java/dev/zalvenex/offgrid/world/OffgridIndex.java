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

import net.minecraft.class_1922;
import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_2791;
import net.minecraft.class_2818;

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
    public static OffgridIndex of(@Nullable class_1922 getter) {
        return getter instanceof OffgridIndexHolder holder ? holder.offgrid$getIndex() : null;
    }

    /**
     * Whether {@code getter} contains an off-grid cell at {@code (x, y, z)}.
     */
    public static boolean hasCell(@Nullable class_1922 getter, int x, int y, int z) {
        OffgridIndex index = of(getter);
        // isEmpty skips the chunk lookup when no chunk is tracked.
        return index != null && !index.isEmpty() && index.getCell(x, y, z) != null;
    }

    /**
     * Whether any off-grid cell lies in chunk section {@code sectionIndex} of {@code chunk};
     * a section-granular form of {@link #hasCell}. Only level chunks are considered.
     */
    public static boolean hasCellsInSection(class_2791 chunk, int sectionIndex) {
        // A chunk that is not a class_2818 is always reported as having no cells.
        if (!(chunk instanceof class_2818 levelChunk)) {
            return false;
        }
        OffgridIndex index = of(levelChunk.method_12200());
        if (index == null || index.isEmpty()) {
            return false;
        }
        OffgridChunk data = index.getChunk(chunk.method_12004().method_8324());
        // The section index is turned into a section Y through the chunk before the cached lookup.
        return data != null && data.hasCellsInSection(chunk.method_31604(sectionIndex));
    }

    /**
     * The cell occupying {@code pos}, or {@code null} if none.
     */
    @Nullable
    public static Cell cellAt(@Nullable class_1922 getter, class_2338 pos) {
        OffgridIndex index = of(getter);
        return index == null ? null : index.getCell(pos.method_10263(), pos.method_10264(), pos.method_10260());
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
    public Cell getCell(class_2338 pos) {
        return getCell(pos.method_10263(), pos.method_10264(), pos.method_10260());
    }

    @Nullable
    public Cell getCell(long pos) {
        return getCell(class_2338.method_10061(pos), class_2338.method_10071(pos), class_2338.method_10083(pos));
    }

    @Nullable
    public Cell getCell(int x, int y, int z) {
        Long2ObjectMap<OffgridChunk> current = chunks;
        if (current.isEmpty()) {
            return null;
        }
        // The chunk key comes from the block coordinates shifted right by 4. The shift is
        // arithmetic, so x = -1 lands in chunk -1, not chunk 0.
        OffgridChunk chunk = current.get(class_1923.method_8331(x >> 4, z >> 4));
        return chunk == null ? null : chunk.get(class_2338.method_10064(x, y, z));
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
