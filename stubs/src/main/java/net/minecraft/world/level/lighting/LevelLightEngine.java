// Stand-in for Minecraft's LevelLightEngine: the stand-in keeps no light, so it only records which positions asked for a recheck.
package net.minecraft.world.level.lighting;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;

public class LevelLightEngine {
    private final Set<BlockPos> pending = new LinkedHashSet<>();

    public void checkBlock(BlockPos pos) {
        this.pending.add(pos.immutable());
    }

    public boolean hasLightWork() {
        return !this.pending.isEmpty();
    }

    /** Clears the rechecks asked for so far; returns how many there were. */
    public int runLightUpdates() {
        int count = this.pending.size();
        this.pending.clear();
        return count;
    }
}
