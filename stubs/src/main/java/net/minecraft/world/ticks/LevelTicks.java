// Stand-in for Minecraft's LevelTicks: a level's queue of scheduled ticks, run in order of due time.
package net.minecraft.world.ticks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;

public class LevelTicks<T> implements TickAccess<T> {
    private final PriorityQueue<ScheduledTick<T>> queue = new PriorityQueue<>(
            Comparator.<ScheduledTick<T>>comparingLong(ScheduledTick::triggerTick)
                    .thenComparing(ScheduledTick::priority)
                    .thenComparingLong(ScheduledTick::subTickOrder));

    @Override
    public void schedule(ScheduledTick<T> tick) {
        this.queue.add(tick);
    }

    @Override
    public boolean hasScheduledTick(BlockPos pos, T type) {
        for (ScheduledTick<T> tick : this.queue) {
            if (tick.pos().equals(pos) && tick.type() == type) return true;
        }
        return false;
    }

    /** Runs the ticks due by the game time, at most the given number. */
    public void tick(long gameTime, int maxAllowedTicks, BiConsumer<BlockPos, T> runner) {
        List<ScheduledTick<T>> due = new ArrayList<>();
        while (!this.queue.isEmpty() && this.queue.peek().triggerTick() <= gameTime && due.size() < maxAllowedTicks) {
            due.add(this.queue.poll());
        }
        for (ScheduledTick<T> tick : due) runner.accept(tick.pos(), tick.type());
    }

    public int count() {
        return this.queue.size();
    }
}
