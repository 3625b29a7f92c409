/*
 * Stores one chunk's off-grid cells, keyed by packed block position, together with the overlay
 * ticks scheduled for them and a counter for new overlay ids. The cell map is never changed in
 * place: put and replaceAll build a copy and publish it through a volatile field, so a reader that
 * took the old map keeps a consistent view. The tick list, by contrast, is a plain ArrayList
 * changed in place, and it is pruned whenever a cell change removes the overlay a tick refers to.
 * Loading and saving log and drop bad entries instead of rejecting the whole chunk.
 */
package dev.zalvenex.offgrid.world;

import com.mojang.serialization.Codec;
import com.mojang.serialization.Dynamic;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.zalvenex.offgrid.Offgrid;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMaps;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.OptionalLong;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.core.SectionPos;

import org.jetbrains.annotations.Nullable;

/**
 * The cells and scheduled ticks of a single chunk. Empty cells are not stored.
 *
 * <p>Only ticks whose overlay still exists are kept, so a scheduled tick cannot
 * outlive its overlay.
 *
 * <p>The cell map is swapped for a fresh immutable snapshot on every change.
 */
public final class OffgridChunk {
    /**
     * Missing lists default to empty and a missing next_id defaults to 0, which the constructor
     * then raises above every loaded overlay id.
     */
    public static final MapCodec<OffgridChunk> MAP_CODEC = RecordCodecBuilder.mapCodec(
            instance -> instance.group(
                            lenient(StoredCell.CODEC, "cell")
                                    .optionalFieldOf("cells", List.of())
                                    .forGetter(OffgridChunk::storedCells),
                            lenient(ScheduledTick.CODEC, "scheduled tick")
                                    .optionalFieldOf("ticks", List.of())
                                    .forGetter(chunk -> List.copyOf(chunk.ticks)),
                            Codec.INT.optionalFieldOf("next_id", 0)
                                    .forGetter(chunk -> chunk.nextId))
                    .apply(instance, (stored, ticks, nextId) -> new OffgridChunk(stored, ticks, nextId)));
    public static final Codec<OffgridChunk> CODEC = MAP_CODEC.codec();

    /**
     * Scheduled updates of overlays in this chunk.
     */
    private final List<ScheduledTick> ticks = new ArrayList<>();

    /**
     * Live cells keyed by packed block position. Never stores an empty cell.
     */
    private volatile Long2ObjectMap<Cell> cells = Long2ObjectMaps.emptyMap();
    /**
     * A lazily built cache of the section Y values that hold cells. It is valid only while its
     * cells reference is the current map.
     */
    private volatile @Nullable SectionIndex sections;
    /**
     * Only ever increases; put and replaceAll leave it untouched.
     */
    private int nextId;

    public OffgridChunk() { }

    private OffgridChunk(List<StoredCell> stored, List<ScheduledTick> ticks, int nextId) {
        Long2ObjectOpenHashMap<Cell> loaded = new Long2ObjectOpenHashMap<>(stored.size());
        // Starts from the saved counter but moves it past every loaded overlay id. For example, a
        // counter saved as 3 next to an overlay with id 7 resumes at 8, so 7 cannot be handed out
        // again.
        int highest = nextId;
        for (StoredCell cell : stored) {
            Cell restored = Cell.of(cell.offset().orElse(null), cell.overlays());
            // Cells that load empty are skipped, which keeps the rule that no empty cell is
            // stored.
            if (restored.isEmpty()) {
                continue;
            }
            loaded.put(cell.pos(), restored);
            for (Overlay overlay : restored.overlays()) {
                highest = Math.max(highest, overlay.getId() + 1);
            }
        }
        this.cells = Long2ObjectMaps.unmodifiable(loaded);
        this.nextId = highest;
        // Ticks are checked against the loaded map, so a tick whose cell or overlay id is gone is
        // silently discarded.
        for (ScheduledTick tick : ticks) {
            Cell cell = loaded.get(tick.pos());
            if (cell != null && cell.find(tick.id()) != null) {
                this.ticks.add(tick);
            }
        }
    }

    /**
     * Decodes a list dropping entries that cannot be read rather than failing the
     * whole chunk.
     */
    private static <T> Codec<List<T>> lenient(Codec<T> codec, String kind) {
        // Each entry passes through as a raw Dynamic and is decoded on its own, so one bad element
        // costs only itself.
        return Codec.PASSTHROUGH.listOf().xmap(
                entries -> decodeEach(codec, kind, entries),
                values -> encodeEach(codec, kind, values));
    }

    private static <T> List<T> decodeEach(Codec<T> codec, String kind, List<Dynamic<?>> entries) {
        List<T> decoded = new ArrayList<>(entries.size());
        for (Dynamic<?> entry : entries) {
            // resultOrPartial logs the error but still keeps a partial result when the codec
            // yields one. Only entries with no result at all are dropped.
            codec.parse(entry)
                    .resultOrPartial(error -> Offgrid.LOGGER.error("Dropping unreadable {}: {}", kind, error))
                    .ifPresent(decoded::add);
        }
        return decoded;
    }

    /**
     * Encodes each value on its own, logging and skipping values that cannot be saved.
     */
    private static <T> List<Dynamic<?>> encodeEach(Codec<T> codec, String kind, List<T> values) {
        List<Dynamic<?>> encoded = new ArrayList<>(values.size());
        for (T value : values) {
            // A value that fails to encode is logged and left out of the saved list, and the rest
            // of the save goes ahead.
            codec.encodeStart(NbtOps.INSTANCE, value)
                    .resultOrPartial(error -> Offgrid.LOGGER.error("Could not save {}: {}", kind, error))
                    .ifPresent(tag -> encoded.add(new Dynamic<Tag>(NbtOps.INSTANCE, tag)));
        }
        return encoded;
    }

    /**
     * A null offset becomes an empty Optional, because the codec writes the offset as an optional
     * field.
     */
    private List<StoredCell> storedCells() {
        List<StoredCell> stored = new ArrayList<>(cells.size());
        var iterator = cells.long2ObjectEntrySet().iterator();
        while (iterator.hasNext()) {
            var entry = iterator.next();
            Cell cell = entry.getValue();
            stored.add(new StoredCell(entry.getLongKey(), Optional.ofNullable(cell.offset()), cell.overlays()));
        }
        return stored;
    }

    public @Nullable Cell get(long pos) {
        return cells.get(pos);
    }

    /**
     * Returns the cell at {@code pos}, or {@link Cell#EMPTY} when none is present.
     */
    public Cell getOrEmpty(long pos) {
        Cell cell = cells.get(pos);
        return cell == null ? Cell.EMPTY : cell;
    }

    /**
     * Returns an immutable snapshot of packed-position cells in this chunk.
     */
    public Long2ObjectMap<Cell> getCells() {
        return cells;
    }

    /**
     * Whether any live cell lies at {@code sectionY}.
     */
    public boolean hasCellsInSection(int sectionY) {
        // The volatile map is read once, so the emptiness check, the cache check and the rebuild
        // all use the same snapshot.
        Long2ObjectMap<Cell> current = cells;
        if (current.isEmpty()) {
            return false;
        }
        SectionIndex index = sections;
        // Every change publishes a new map object, so comparing references is enough to spot a
        // stale cache. The cache is then rebuilt from each key's Y, converted to a section
        // coordinate.
        if (index == null || index.cells() != current) {
            IntOpenHashSet ys = new IntOpenHashSet();
            for (long key : current.keySet()) {
                ys.add(SectionPos.blockToSectionCoord(BlockPos.getY(key)));
            }
            index = new SectionIndex(current, ys);
            sections = index;
        }
        return index.ys().contains(sectionY);
    }

    /**
     * Whether no cells and no scheduled ticks remain.
     */
    public boolean isEmpty() {
        return cells.isEmpty() && ticks.isEmpty();
    }

    /**
     * Stores {@code cell} at {@code pos} or removes the position when {@code cell} is empty,
     * keeping only the ticks still backed by a live overlay.
     */
    public void put(long pos, Cell cell) {
        // Copy-on-write: the old snapshot stays intact for concurrent readers until the new one is
        // published.
        Long2ObjectOpenHashMap<Cell> next = new Long2ObjectOpenHashMap<>(cells);
        if (cell.isEmpty()) {
            next.remove(pos);
            // An empty cell removes the position and every tick there, since no overlay is left to
            // tick.
            ticks.removeIf(tick -> tick.pos() == pos);
        } else {
            next.put(pos, cell);
            // Otherwise only the ticks whose overlay id the new cell no longer contains are
            // dropped. For example, replacing a cell holding overlays 1 and 2 with one holding
            // only 2 removes the tick for id 1.
            ticks.removeIf(tick -> tick.pos() == pos && cell.find(tick.id()) == null);
        }
        cells = Long2ObjectMaps.unmodifiable(next);
    }

    /**
     * Replaces the whole cell map, skipping empty cells and dropping all scheduled ticks.
     */
    public void replaceAll(Long2ObjectMap<Cell> cells) {
        Long2ObjectOpenHashMap<Cell> next = new Long2ObjectOpenHashMap<>(cells.size());
        var iterator = cells.long2ObjectEntrySet().iterator();
        while (iterator.hasNext()) {
            var entry = iterator.next();
            if (!entry.getValue().isEmpty()) {
                next.put(entry.getLongKey(), entry.getValue());
            }
        }
        this.cells = Long2ObjectMaps.unmodifiable(next);
        // Every tick is dropped, even for overlays that survive in the new map, so any that should
        // continue have to be scheduled again.
        ticks.clear();
    }

    /**
     * Allocates a fresh overlay id, unique within this chunk.
     */
    public int allocateId() {
        // Returns the current value and then increments it, so an id is not reused even after its
        // overlay is removed.
        return nextId++;
    }

    /**
     * Live scheduled ticks of this chunk.
     */
    public List<ScheduledTick> getTicks() {
        return ticks;
    }

    /**
     * Returns the first match from a linear scan; schedule never adds a second tick for the same
     * pos and id.
     */
    public OptionalLong getTrigger(long pos, int id) {
        for (ScheduledTick tick : ticks) {
            if (tick.pos() == pos && tick.id() == id) {
                return OptionalLong.of(tick.trigger());
            }
        }
        return OptionalLong.empty();
    }

    /**
     * Schedules or moves a per-coordinate overlay tick. Earlier requested trigger wins.
     */
    public boolean schedule(long pos, int id, long trigger) {
        // The list is unsorted, so an existing tick for this pos and id is found by linear search.
        for (int i = 0; i < ticks.size(); i++) {
            ScheduledTick tick = ticks.get(i);
            if (tick.pos() == pos && tick.id() == id) {
                // An equal or earlier pending trigger wins and false is returned. For example,
                // with a tick pending at 100, a request for 120 returns false, while a request for
                // 80 replaces the tick and returns true.
                if (tick.trigger() <= trigger) {
                    return false;
                }
                ticks.set(i, new ScheduledTick(pos, id, trigger));
                return true;
            }
        }
        ticks.add(new ScheduledTick(pos, id, trigger));
        return true;
    }

    public void unschedule(long pos, int id) {
        ticks.removeIf(tick -> tick.pos() == pos && tick.id() == id);
    }

    /**
     * The saved form of a cell. Its overlays use the lenient list, so one unreadable overlay does
     * not lose the whole cell.
     */
    private record StoredCell(long pos, Optional<Vec3> offset, List<Overlay> overlays) {
        private static final Codec<StoredCell> CODEC = RecordCodecBuilder.create(
                instance -> instance.group(
                                Codec.LONG.fieldOf("pos").forGetter(StoredCell::pos),
                                Vec3.CODEC.optionalFieldOf("offset").forGetter(StoredCell::offset),
                                lenient(Overlay.CODEC, "overlay")
                                        .optionalFieldOf("overlays", List.of())
                                        .forGetter(StoredCell::overlays))
                        .apply(instance, StoredCell::new));
    }

    /** A deferred update of overlay {@code id} at {@code pos}, due at {@code trigger}. */
    public record ScheduledTick(long pos, int id, long trigger) {
        private static final Codec<ScheduledTick> CODEC = RecordCodecBuilder.create(
                instance -> instance.group(
                                Codec.LONG.fieldOf("pos").forGetter(ScheduledTick::pos),
                                Codec.INT.fieldOf("id").forGetter(ScheduledTick::id),
                                Codec.LONG.fieldOf("trigger").forGetter(ScheduledTick::trigger))
                        .apply(instance, ScheduledTick::new));
    }

    /**
     * Pairs the section set with the exact map object it was built from.
     */
    private record SectionIndex(Long2ObjectMap<Cell> cells, IntSet ys) {}
}
