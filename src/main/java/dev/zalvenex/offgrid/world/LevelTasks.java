/*
 * Holds a level's pending work in six mutable collections: four insertion-ordered sets of packed
 * longs, a tick queue ordered by trigger time, and a first-in-first-out event deque. The getters
 * hand out the live collections, so callers add to and drain them directly. clear empties all six
 * at once.
 */
package dev.zalvenex.offgrid.world;

import it.unimi.dsi.fastutil.longs.LongLinkedOpenHashSet;

import java.util.ArrayDeque;
import java.util.Comparator;
import java.util.PriorityQueue;

import net.minecraft.world.level.block.Block;
import net.minecraft.core.BlockPos;

/**
 * Per-level queues of pending off-grid work.
 */
public final class LevelTasks {
    /**
     * A linked hash set keeps first-insertion order and ignores a repeated key, so queuing the
     * same packed long twice leaves one entry.
     */
    private final LongLinkedOpenHashSet promotions = new LongLinkedOpenHashSet();

    private final LongLinkedOpenHashSet revalidations = new LongLinkedOpenHashSet();

    private final LongLinkedOpenHashSet uncovers = new LongLinkedOpenHashSet();

    private final LongLinkedOpenHashSet undersides = new LongLinkedOpenHashSet();

    /** Pending ticks, ordered by trigger time. */
    private final PriorityQueue<PendingTick> ticks =
            new PriorityQueue<>(Comparator.comparingLong(PendingTick::trigger));

    /**
     * Unlike the sets, the deque keeps duplicate events in arrival order.
     */
    private final ArrayDeque<PendingEvent> events = new ArrayDeque<>();

    public LongLinkedOpenHashSet getPromotions() {
        return promotions;
    }

    public LongLinkedOpenHashSet getRevalidations() {
        return revalidations;
    }

    public LongLinkedOpenHashSet getUncovers() {
        return uncovers;
    }

    public LongLinkedOpenHashSet getUndersides() {
        return undersides;
    }

    public PriorityQueue<PendingTick> getTicks() {
        return ticks;
    }

    public ArrayDeque<PendingEvent> getEvents() {
        return events;
    }

    public void clear() {
        promotions.clear();
        revalidations.clear();
        uncovers.clear();
        undersides.clear();
        ticks.clear();
        events.clear();
    }

    /**
     * When two ticks share a trigger, the PriorityQueue gives them no defined order.
     */
    public record PendingTick(long trigger, long pos, int id) {}

    public record PendingEvent(BlockPos host, int id, Block block, int type, int param) {}
}
