// Stand-in for Minecraft's BlockableEventLoop: a thread that runs queued tasks between ticks.
package net.minecraft.util.thread;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

public abstract class BlockableEventLoop<R extends Runnable> implements Executor {
    private final Queue<Runnable> pending = new ConcurrentLinkedQueue<>();

    protected abstract Thread getRunningThread();

    public boolean isSameThread() {
        return Thread.currentThread() == getRunningThread();
    }

    /** Runs the task now on the loop's thread, otherwise at the next drain. */
    @Override
    public void execute(Runnable task) {
        if (isSameThread()) task.run();
        else this.pending.add(task);
    }

    public void runAllTasks() {
        Runnable task;
        while ((task = this.pending.poll()) != null) task.run();
    }
}
