/*
 * Drives overlay work on each level tick. On the server, tickServer ticks overlay block entities
 * and random ticks, runs due scheduled ticks, dispatches queued block events, then drains the
 * level's deferred task sets (uncovers, promotions, revalidations, undersides) in that order, and
 * finishes with Interactions.tickDestruction. The client only runs block entity tickers. Scheduled
 * ticks live in two places: as records in the owning OffgridChunk, which are saved, and as entries
 * in the index's time-ordered queue. A queued tick runs only while its record is still present in
 * the chunk. Work that reads or changes an overlay runs inside an OverlayContext frame for that
 * overlay and its host.
 */
package dev.zalvenex.offgrid.world;

import dev.zalvenex.offgrid.Offgrid;
import dev.zalvenex.offgrid.network.OffgridNetwork;
import dev.zalvenex.offgrid.network.OverlayEvent;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.LongLinkedOpenHashSet;

import java.util.ArrayList;
import java.util.List;
import java.util.PriorityQueue;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.ticks.LevelTicks;
import net.minecraft.world.ticks.ScheduledTick;

import org.jetbrains.annotations.Nullable;

/**
 * Drives overlay random ticks, block entity tickers, scheduled ticks and block events, along with the
 * level's deferred overlay tasks.
 *
 * <p>Each overlay tick runs under an isolation boundary so one failing overlay cannot break the rest of
 * the iteration.
 *
 * @see LevelTasks
 * @see Interactions
 */
public final class OverlayTicker {
    /**
     * Blocks from a player within which a cell's overlays are random ticked.
     */
    private static final double RANDOM_TICK_RANGE = 128.0;

    private OverlayTicker() {
    }

    /**
     * Ticks overlays and runs the deferred overlay tasks for the level.
     *
     * @param level the server level being ticked
     */
    public static void tickServer(ServerLevel level) {
        // A level without an Offgrid index has nothing to tick, and deferred tasks and destruction
        // are skipped as well.
        OffgridIndex index = OffgridIndex.of(level);
        if (index == null) {
            return;
        }

        // An empty index skips overlay and scheduled ticks, but queued events and deferred tasks
        // still drain below.
        if (!index.isEmpty()) {
            tickOverlays(level, index, randomTickSpeed(level));
            runScheduledTicks(level, index);
        }

        runEvents(level, index);
        runUncovers(level, index);
        runPromotions(level, index);
        runRevalidations(level, index);
        runUndersides(level, index);

        // Runs last, after every overlay tick and deferred task of this level tick.
        Interactions.tickDestruction(level);
    }

    /**
     * Ticks overlay block entities on the client. Scheduled, random and block event work stays on the
     * server.
     *
     * @param level the client level being ticked
     */
    public static void tickClient(Level level) {
        OffgridIndex index = OffgridIndex.of(level);
        if (index == null || index.isEmpty()) {
            return;
        }

        // Speed 0 turns off random ticks; the random branch also needs a server level, which a
        // client level never is.
        tickOverlays(level, index, 0);
    }

    /**
     * Schedules a delayed tick for one overlay. Recorded in the chunk data so it is saved with it.
     *
     * @param level the server level
     * @param host the host block position
     * @param overlay the overlay to tick later
     * @param trigger the absolute game time to run at
     */
    public static void schedule(ServerLevel level, BlockPos host, Overlay overlay, long trigger) {
        // Returns without scheduling when the host has no chunk data or the level has no index.
        OffgridChunk data = Cells.data(level, host, false);
        OffgridIndex index = OffgridIndex.of(level);
        if (data == null || index == null) {
            return;
        }

        // Only when the chunk accepts the record is the chunk marked unsaved and a matching entry
        // queued; a rejected schedule changes neither.
        if (data.schedule(host.asLong(), overlay.getId(), trigger)) {
            Cells.markUnsaved(level, host);
            index.getTasks().getTicks().add(
                new LevelTasks.PendingTick(trigger, host.asLong(), overlay.getId()));
        }
    }

    /**
     * Diverts a tick scheduled at the current overlay's host, from within that overlay's context, away from
     * the level's block or fluid tick queue. Block ticks are rescheduled for the overlay. Returns {@code true}
     * when the vanilla tick should be dropped; calls outside an overlay scope or for another position fall
     * through.
     */
    public static boolean reroute(LevelTicks<?> ticks, ScheduledTick<?> tick) {
        OverlayContext.Frame frame = OverlayContext.current();
        // Diverts only while an overlay frame is active on a server level and the tick targets
        // that frame's host; every other tick passes through to the level.
        if (frame == null || frame.getOverlay() == null || !(frame.getLevel() instanceof ServerLevel level) || !frame.getHost().equals(tick.pos())) {
            return false;
        }

        // Only the level's own block and fluid tick queues are diverted; any other tick container
        // keeps its tick.
        if (level.getBlockTicks() != ticks && level.getFluidTicks() != ticks) {
            return false;
        }

        // Ticks whose type is a block are moved to the overlay's schedule; others, such as fluid
        // ticks, are still dropped but not rescheduled.
        if (tick.type() instanceof Block) {
            schedule(level, frame.getHost(), frame.getOverlay(), tick.triggerTick());
        }

        return true;
    }

    /**
     * Replays the scheduled ticks recorded in {@code data} into the level's tick queue.
     *
     * @param level the server level
     * @param data the chunk whose ticks are being restored
     */
    public static void restore(ServerLevel level, OffgridChunk data) {
        OffgridIndex index = OffgridIndex.of(level);
        if (index == null) {
            return;
        }

        // Adds queue entries only; the chunk's records are not changed, and they are what later
        // lets these entries run.
        for (OffgridChunk.ScheduledTick tick : data.getTicks()) {
            index.getTasks().getTicks().add(new LevelTasks.PendingTick(tick.trigger(), tick.pos(), tick.id()));
        }
    }

    /**
     * Queues a block event for an overlay.
     *
     * @param level the server level
     * @param host the host block position
     * @param overlay the overlay receiving the event
     * @param block owner block
     * @param type event type
     * @param param event parameter
     */
    public static void queueEvent(ServerLevel level, BlockPos host, Overlay overlay, Block block, int type, int param) {
        // Without an index the event is dropped; the queue has no time order and is drained by
        // runEvents.
        OffgridIndex index = OffgridIndex.of(level);
        if (index != null) {
            index.getTasks().getEvents().add(
                new LevelTasks.PendingEvent(host.immutable(), overlay.getId(), block, type, param));
        }
    }

    /**
     * Returns the current {@code randomTickSpeed} game rule, so {@code 0} disables overlay random ticks.
     *
     * @param level the server level
     * @return the random tick speed
     */
    private static int randomTickSpeed(ServerLevel level) {
        return level.getGameRules().getInt(GameRules.RULE_RANDOMTICKING);
    }

    /**
     * Whether the level random ticks the chunk at {@code chunkKey}.
     *
     * @param level the server level
     * @param chunkKey the packed chunk coordinate
     * @return whether random ticks run there
     */
    private static boolean randomTicksIn(ServerLevel level, long chunkKey) {
        // Unpacks the key into a chunk position and asks the level whether random ticks apply
        // there.
        return level.isNaturalSpawningAllowed(new ChunkPos(chunkKey));
    }

    /**
     * Ticks every overlay in each loaded Offgrid chunk. Jobs are collected first and run afterwards; the
     * host is computed lazily and only when an overlay will tick. Random ticks are rolled per overlay
     * against the random tick speed and only run with a player nearby.
     */
    private static void tickOverlays(Level level, OffgridIndex index, int randomSpeed) {
        // Every job is collected before any runs, so ticking cannot change the chunk and cell maps
        // while they are being iterated.
        List<Job> jobs = new ArrayList<>();
        for (Long2ObjectMap.Entry<OffgridChunk> chunk : index.getChunks().long2ObjectEntrySet()) {
            long chunkKey = chunk.getLongKey();
            // Chunks the level is not ticking are skipped whole, block entity tickers included.
            if (!level.shouldTickBlocksAt(chunkKey)) {
                continue;
            }

            // Worked out once per chunk: random ticks need a positive speed, a server level and a
            // chunk the level random ticks.
            boolean randomChunk = randomSpeed > 0
                && level instanceof ServerLevel serverLevel
                && randomTicksIn(serverLevel, chunkKey);

            for (Long2ObjectMap.Entry<Cell> cell : chunk.getValue().getCells().long2ObjectEntrySet()) {
                Cell data = cell.getValue();
                if (!data.hasOverlays()) {
                    continue;
                }

                long packed = cell.getLongKey();
                BlockPos host = null;
                boolean playerChecked = false;
                boolean playerNear = false;

                for (Overlay overlay : data.overlays()) {
                    BlockState state = overlay.getState();
                    boolean random = false;
                    // Only states that accept random ticks take the roll.
                    if (randomChunk && state.isRandomlyTicking()) {
                        // Each overlay rolls on its own; with speed 3 a random-ticking overlay
                        // fires with chance 3/4096 per tick.
                        if (level.getRandom().nextInt(4096) < randomSpeed) {
                            if (!playerChecked) {
                                // The player check is made at most once per cell and shared by its
                                // overlays; y is the middle of the host's section, for example y
                                // 70 lies in section 4, giving 64 + 8 = 72.
                                playerNear = level.hasNearbyAlivePlayer(
                                    BlockPos.getX(packed) + 0.5,
                                    SectionPos.sectionToBlockCoord(SectionPos.blockToSectionCoord(BlockPos.getY(packed))) + 8.0,
                                    BlockPos.getZ(packed) + 0.5,
                                    RANDOM_TICK_RANGE);
                                playerChecked = true;
                            }

                            // A roll that succeeds with no player in range ticks nothing.
                            random = playerNear;
                        }
                    }

                    BlockEntityTicker<BlockEntity> ticker = null;

                    // The block entity is materialized before the ticker is requested, so states
                    // with block entities have one to tick.
                    if (state.hasBlockEntity()) {
                        if (host == null) {
                            host = BlockPos.of(packed);
                        }

                        overlay.materialize(level, host);
                        ticker = overlay.getTicker(level);
                    }

                    // Overlays with neither a random tick nor a ticker add no job, and their host
                    // is never unpacked.
                    if (random || ticker != null) {
                        if (host == null) {
                            host = BlockPos.of(packed);
                        }

                        jobs.add(new Job(host, overlay, random, ticker));
                    }
                }
            }
        }

        for (Job job : jobs) {
            run(level, job);
        }
    }

    /**
     * Runs one overlay's tick under an isolation boundary. An overlay that throws stops ticking.
     */
    private static void run(Level level, Job job) {
        Overlay overlay = job.overlay();

        // An earlier job in this tick may have removed the overlay, and then it is skipped.
        if (!Cells.contains(level, job.host(), overlay)) {
            return;
        }

        OverlayContext.Frame frame = OverlayContext.push(level, job.host(), overlay);
        try {
            BlockEntity blockEntity = overlay.getBlockEntity();
            // The ticker is skipped when the block entity is missing or reports itself removed.
            if (job.ticker() != null && blockEntity != null && !blockEntity.isRemoved()) {
                job.ticker().tick(level, job.host(), overlay.getState(), blockEntity);
            }

            // Containment is checked again because the ticker above may have removed the overlay.
            if (
                job.random()
                    && level instanceof ServerLevel serverLevel
                    && Cells.contains(level, job.host(), overlay)
                ) {
                overlay.getState().randomTick(serverLevel, job.host(), serverLevel.getRandom());
            }
        } catch (RuntimeException error) {
            // Any runtime failure from either tick stops this overlay ticking for good; other jobs
            // still run.
            overlay.stopTicking();
            Offgrid.LOGGER.error(
                "Overlay {} at {} failed to tick and will no longer tick",
                overlay.getState(),
                job.host(),
                error);
        } finally {
            // The frame is popped on every path, so a failure cannot leave the overlay's context
            // on the stack.
            OverlayContext.pop(frame);
        }
    }

    /**
     * Runs every scheduled tick that is due. The queue is time-ordered, so once the head is in the future
     * nothing else is due. A tick no longer recorded in its chunk is skipped, and if the overlay was removed
     * meanwhile the task is dropped.
     */
    private static void runScheduledTicks(ServerLevel level, OffgridIndex index) {
        PriorityQueue<LevelTasks.PendingTick> queue = index.getTasks().getTicks();
        long now = level.getGameTime();

        List<LevelTasks.PendingTick> due = new ArrayList<>();
        // Due entries are polled before any of them runs, so a tick that reschedules itself for
        // the current time waits until the next tick.
        while (!queue.isEmpty() && queue.peek().trigger() <= now) {
            due.add(queue.poll());
        }

        for (LevelTasks.PendingTick tick : due) {
            BlockPos host = BlockPos.of(tick.pos());
            // The chunk key is the block x and z shifted right by 4; for example x -1 gives chunk
            // -1 and x 17 gives chunk 1.
            OffgridChunk data = index.getChunk(ChunkPos.asLong(host.getX() >> 4, host.getZ() >> 4));
            // The record must match position, id and trigger, so a queue entry whose record was
            // removed or replaced with another trigger is skipped.
            if (data == null
                || !data.getTicks().contains(
                new OffgridChunk.ScheduledTick(tick.pos(), tick.id(), tick.trigger()))) {
                continue;
            }

            // The record is removed before the tick runs, so a tick that schedules the overlay
            // again keeps its new record.
            data.unschedule(tick.pos(), tick.id());
            Cells.markUnsaved(level, host);

            Overlay overlay = Cells.find(level, host, tick.id());
            if (overlay == null) {
                continue;
            }

            OverlayContext.run(
                level,
                host,
                overlay,
                () -> overlay.getState().tick(level, host, level.getRandom()));
        }
    }

    /**
     * Dispatches queued block events to their overlays, bounded per tick.
     *
     * <p>A queued event is skipped if its overlay is gone or changed, or its chunk is not loaded.
     */
    private static void runEvents(ServerLevel level, OffgridIndex index) {
        // At most 4096 events run per tick; the rest stay queued for later ticks.
        int budget = 4096;
        while (!index.getTasks().getEvents().isEmpty() && budget-- > 0) {
            LevelTasks.PendingEvent event = index.getTasks().getEvents().poll();
            Overlay overlay = Cells.find(level, event.host(), event.id());
            // Events whose overlay is gone or now holds a different block are dropped.
            if (overlay == null || !overlay.getState().is(event.block())) {
                continue;
            }

            // Unlike scheduled ticks, events whose chunk is not ticking are dropped rather than
            // kept.
            if (!level.shouldTickBlocksAt(ChunkPos.asLong(
                event.host().getX() >> 4, event.host().getZ() >> 4))) {
                continue;
            }

            boolean fired = OverlayContext.call(
                level,
                event.host(),
                overlay,
                () -> overlay.getState().triggerEvent(level, event.host(), event.type(), event.param()));

            // Only an event the state reports as handled is sent to clients tracking the host.
            if (fired) {
                Cells.sendTracking(
                    level,
                    event.host(),
                    OffgridNetwork.EVENT,
                    new OverlayEvent(event.host().asLong(), event.id(), event.type(), event.param()));
            }
        }
    }

    /**
     * Revalidates overlay offsets at queued hosts that are loaded.
     */
    private static void runRevalidations(ServerLevel level, OffgridIndex index) {
        LongLinkedOpenHashSet revalidations = index.getTasks().getRevalidations();
        if (revalidations.isEmpty()) return;

        // The set is copied and cleared before processing, so hosts queued while revalidating wait
        // for the next tick; unloaded hosts are dropped, not requeued.
        long[] pending = revalidations.toLongArray();
        revalidations.clear();
        for (long packed : pending) {
            BlockPos pos = BlockPos.of(packed);
            if (level.hasChunkAt(pos)) {
                Overlays.revalidateOffset(level, pos);
            }
        }
    }

    /**
     * Settles undersides at queued positions that are loaded.
     */
    private static void runUndersides(ServerLevel level, OffgridIndex index) {
        LongLinkedOpenHashSet undersides = index.getTasks().getUndersides();
        if (undersides.isEmpty()) return;

        // Copied and cleared first, as for revalidations; positions that are not loaded are
        // dropped.
        long[] pending = undersides.toLongArray();
        undersides.clear();

        for (long packed : pending) {
            BlockPos pos = BlockPos.of(packed);
            if (level.hasChunkAt(pos)) {
                Layers.settleUnderside(level, pos);
            }
        }
    }

    /**
     * Uncovers queued positions that are loaded.
     */
    private static void runUncovers(ServerLevel level, OffgridIndex index) {
        LongLinkedOpenHashSet uncovers = index.getTasks().getUncovers();
        if (uncovers.isEmpty()) return;

        // Copied and cleared first; positions queued while uncovering run next tick, and unloaded
        // ones are dropped.
        long[] pending = uncovers.toLongArray();
        uncovers.clear();
        for (long packed : pending) {
            BlockPos pos = BlockPos.of(packed);
            if (level.hasChunkAt(pos)) {
                Covers.uncover(level, pos);
            }
        }
    }

    /**
     * Promotes queued hosts that are loaded and still hold overlays.
     */
    private static void runPromotions(ServerLevel level, OffgridIndex index) {
        LongLinkedOpenHashSet promotions = index.getTasks().getPromotions();
        if (promotions.isEmpty()) {
            return;
        }

        // Copied and cleared first; a host that is unloaded or has lost all its overlays by now is
        // dropped.
        long[] pending = promotions.toLongArray();
        promotions.clear();
        for (long packed : pending) {
            BlockPos pos = BlockPos.of(packed);
            if (level.hasChunkAt(pos) && Cells.hasOverlays(level, pos)) {
                Overlays.promote(level, pos);
            }
        }
    }

    /**
     * An overlay queued to tick this tick. The ticker is null when the overlay only random ticks.
     */
    private record Job(BlockPos host, Overlay overlay, boolean random, @Nullable BlockEntityTicker<BlockEntity> ticker) {
    }
}
