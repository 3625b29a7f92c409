// Stand-in for Minecraft's CollectingNeighborUpdater: queues neighbour updates and runs them in order, never nested.
package net.minecraft.world.level.redstone;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class CollectingNeighborUpdater {
    private static final Direction[] UPDATE_ORDER = {Direction.WEST, Direction.EAST, Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH};
    private final Level level;
    private final int maxChainedNeighborUpdates;
    private final Deque<Runnable> queue = new ArrayDeque<>();
    private int count;
    private boolean running;

    public CollectingNeighborUpdater(Level level, int maxChainedNeighborUpdates) {
        this.level = level;
        this.maxChainedNeighborUpdates = maxChainedNeighborUpdates;
    }

    public void neighborChanged(BlockPos pos, Block neighborBlock, BlockPos neighborPos) {
        addAndRun(() -> {
            BlockState state = this.level.getBlockState(pos);
            state.handleNeighborChanged(this.level, pos, neighborBlock, neighborPos, false);
        });
    }

    public void neighborChanged(BlockState state, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
        addAndRun(() -> state.handleNeighborChanged(this.level, pos, neighborBlock, neighborPos, movedByPiston));
    }

    public void updateNeighborsAtExceptFromFacing(BlockPos pos, Block block, @Nullable Direction skip) {
        for (Direction direction : UPDATE_ORDER) {
            if (direction != skip) neighborChanged(pos.relative(direction), block, pos);
        }
    }

    private void addAndRun(Runnable update) {
        // Updates past the limit are dropped silently; the game also logs a warning.
        if (this.count >= this.maxChainedNeighborUpdates) return;
        this.count++;
        // This is a plain first-in first-out queue, whereas the game runs updates added by an
        // update before that update's siblings.
        this.queue.add(update);
        if (!this.running) runUpdates();
    }

    private void runUpdates() {
        this.running = true;
        try {
            while (!this.queue.isEmpty()) {
                this.queue.poll().run();
            }
        } finally {
            this.queue.clear();
            this.count = 0;
            this.running = false;
        }
    }
}
