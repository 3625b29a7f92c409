/*
 * Holds per-thread values that other code binds around an operation and reads while it runs. Each
 * Slot takes the next index in a shared list when it is created. Every thread's Scope is an array
 * sized to that list and filled with each slot's fallback. The slots are all static fields
 * declared before CURRENT, so every array has room for each of them. bind and restore must pair up
 * on the same thread, and with and run do that pairing in a finally block. A Scope also carries
 * signal query sets, a settle queue with its key set, and a settling flag, which callers use
 * directly through the accessors.
 */
package dev.zalvenex.offgrid.world;

import dev.zalvenex.offgrid.slab.MixedSlabs;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Values that temporarily change how the level is queried, kept per thread and bound and
 * restored around each operation.
 */
public final class Scope {
    /**
     * Names a value held per thread. Bind it with {@link #bind(Slot, Object)} or {@link #with},
     * and read it with {@link #get(Slot)}.
     *
     * @param <T> the value's type
     */
    public static final class Slot<T> {
        /**
         * Registration order gives each slot its index; the list is appended to only from the
         * constructor.
         */
        private static final List<Slot<?>> ALL = new ArrayList<>();

        /**
         * Where this slot's value sits in every Scope's values array.
         */
        private final int index;
        /**
         * The value a new Scope starts with, and what get returns while no thread has the slot
         * bound.
         */
        private final T fallback;
        // How many binds are live across all threads; while zero, reads skip the thread lookup
        private final AtomicInteger bound = new AtomicInteger();

        private Slot(T fallback) {
            // The index is read before the add, so the first slot gets 0, the second 1, and so on.
            this.index = ALL.size();
            this.fallback = fallback;
            ALL.add(this);
        }
    }

    public static final Slot<OverlayContext.Frame> FRAME = new Slot<>(null);

    public static final Slot<Transaction> TRANSACTION = new Slot<>(null);

    public static final Slot<Vec3> EFFECT_OFFSET = new Slot<>(Vec3.ZERO);

    public static final Slot<Placement.Plan> PLAN = new Slot<>(null);

    public static final Slot<UseOnContext> PLACING = new Slot<>(null);

    public static final Slot<Boolean> MOUNTING = new Slot<>(Boolean.FALSE);

    public static final Slot<Connections.Viewer> VIEWER = new Slot<>(null);

    public static final Slot<Boolean> READING_SOURCE = new Slot<>(Boolean.FALSE);

    public static final Slot<Boolean> SUPPRESSED_OFFSETS = new Slot<>(Boolean.FALSE);

    public static final Slot<Boolean> RESOLVING_SHAPE = new Slot<>(Boolean.FALSE);

    public static final Slot<Boolean> HIGHLIGHTING = new Slot<>(Boolean.FALSE);

    public static final Slot<AtomicReference<BlockState>> PLACED_HALF = new Slot<>(null);

    public static final Slot<List<Layers.Replaced>> REPLACED_LAYERS = new Slot<>(null);

    public static final Slot<BlockEntity> VIEWED_ENTITY = new Slot<>(null);

    public static final Slot<MixedSlabs.HalfView> VIEWED_HALF = new Slot<>(null);

    /**
     * Each thread's Scope is created on its first access, with every slot set to its fallback.
     */
    private static final ThreadLocal<Scope> CURRENT = ThreadLocal.withInitial(Scope::new);

    /**
     * One entry per slot, indexed by Slot.index.
     */
    private final Object[] values;
    /**
     * Positions held as long keys for indirect signal queries; the direct ones are kept in their
     * own set.
     */
    private final LongOpenHashSet signalQueries = new LongOpenHashSet();
    private final LongOpenHashSet directSignalQueries = new LongOpenHashSet();
    /**
     * Settling positions, kept by callers alongside settleQueued; nothing in this class keeps the
     * two in step.
     */
    private final ArrayDeque<BlockPos> settleQueue = new ArrayDeque<>();
    private final LongOpenHashSet settleQueued = new LongOpenHashSet();
    /**
     * Starts false and changes only through setSettling.
     */
    private boolean settling;

    private Scope() {
        this.values = new Object[Slot.ALL.size()];
        for (Slot<?> slot : Slot.ALL) {
            this.values[slot.index] = slot.fallback;
        }
    }

    /**
     * The calling thread's scope.
     */
    public static Scope current() {
        return CURRENT.get();
    }

    /**
     * The slot's value, or the slot's fallback if no thread has it bound.
     *
     * @param slot the slot to read
     * @param <T>  the value's type
     * @return the thread's value
     */
    @SuppressWarnings("unchecked")
    public static <T> T get(Slot<T> slot) {
        // When the counter is zero no thread holds a live bind, so the fallback is returned
        // without touching the ThreadLocal. While any thread holds a bind, every thread reads its
        // own array, which still holds the fallback unless that thread bound it.
        if (slot.bound.get() == 0) {
            return slot.fallback;
        }
        return (T) CURRENT.get().values[slot.index];
    }

    /**
     * Binds a value to the slot for the calling thread, returning what it replaced.
     *
     * @param slot  the slot to bind
     * @param value the value to bind to it
     * @param <T>   the value's type
     * @return the value the thread was using
     */
    public static <T> T bind(Slot<T> slot, T value) {
        Scope scope = CURRENT.get();
        @SuppressWarnings("unchecked")
        T previous = (T) scope.values[slot.index];
        scope.values[slot.index] = value;
        // The counter counts binds, not threads, so nested binds raise it more than once and each
        // needs its own restore.
        slot.bound.incrementAndGet();
        return previous;
    }

    /**
     * Binds a slot back to what {@link #bind(Slot, Object)} replaced.
     *
     * @param slot     the slot to bind
     * @param previous the value the thread was using
     * @param <T>      the value's type
     */
    public static <T> void restore(Slot<T> slot, T previous) {
        // Writes whatever is passed, so callers must hand back exactly what bind returned for a
        // nested bind to unwind to the outer value.
        CURRENT.get().values[slot.index] = previous;
        // Must run exactly once per bind so the counter returns to zero and get's fast path works
        // again.
        slot.bound.decrementAndGet();
    }

    /**
     * Runs the action with the slot bound to the value, unbinding it on the way out whatever happens.
     *
     * @param slot   the slot to bind
     * @param value  the value to bind to it
     * @param action the action the slot's value applies to
     * @param <T>    the value's type
     * @param <R>    the action's result type
     * @return the action's result
     */
    public static <T, R> R with(Slot<T> slot, T value, Supplier<R> action) {
        // If the action throws, the finally still restores, so neither the counter nor the
        // thread's value is left changed.
        T previous = bind(slot, value);
        try {
            return action.get();
        } finally {
            restore(slot, previous);
        }
    }

    /**
     * Runs the action with the slot bound to the value, unbinding it on the way out whatever happens.
     *
     * @param slot   the slot to bind
     * @param value  the value to bind to it
     * @param action the action the slot's value applies to
     * @param <T>    the value's type
     */
    public static <T> void run(Slot<T> slot, T value, Runnable action) {
        // Same pairing as with, for an action without a result.
        T previous = bind(slot, value);
        try {
            action.run();
        } finally {
            restore(slot, previous);
        }
    }

    /**
     * The positions this thread is mid-query on, so re-entrant queries can be recognised.
     * Direct and indirect queries are tracked apart.
     *
     * @param direct whether the query is for a direct signal
     * @return the matching set
     */
    public LongOpenHashSet getSignalQueries(boolean direct) {
        // Direct and indirect queries are separate, so a position can be mid-query in one set and
        // not in the other.
        return direct ? this.directSignalQueries : this.signalQueries;
    }

    /**
     * The positions waiting to be settled on this thread.
     *
     * @return the queued positions
     */
    public ArrayDeque<BlockPos> getSettleQueue() {
        return this.settleQueue;
    }

    /**
     * The positions waiting to be settled on this thread, as keys.
     *
     * @return the queued positions, as keys
     */
    public LongOpenHashSet getSettleQueued() {
        return this.settleQueued;
    }

    /**
     * Whether the thread is settling its queued positions.
     *
     * @return true if it is
     */
    public boolean isSettling() {
        return this.settling;
    }

    /**
     * Records whether the thread is settling its queued positions.
     *
     * @param settling true if it is
     */
    public void setSettling(boolean settling) {
        this.settling = settling;
    }
}
