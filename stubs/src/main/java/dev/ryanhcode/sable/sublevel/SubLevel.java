// Stand-in for Sable's SubLevel: blocks moved into a plot, which its pose places in the world. The sub-levels assembled
// are found by the positions their plots hold, in their level's dimension; Sable sends them to its clients, whose
// level the in-process stand-in client finds them by too.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.ClientSubLevelAccess;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Vec3i;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class SubLevel implements ClientSubLevelAccess {
    private static final List<SubLevel> ASSEMBLED = new ArrayList<>();
    private final LevelPlot plot;
    private final Pose3d pose;

    public SubLevel(LevelPlot plot, Pose3d pose) {
        this.plot = plot;
        this.pose = pose;
        ASSEMBLED.add(this);
    }

    /** The sub-level whose plot holds the position, in a level of the same dimension, or none. */
    @Nullable
    public static SubLevel containing(Level level, Vec3i pos) {
        for (SubLevel subLevel : ASSEMBLED) {
            if (subLevel.plot.holds(level.dimension(), pos)) return subLevel;
        }
        return null;
    }

    @Override
    public Pose3d logicalPose() {
        return this.pose;
    }

    /** The stand-in's sub-levels stay where they were assembled, so every partial tick has the same pose. */
    @Override
    public Pose3d renderPose(float partialTick) {
        return this.pose;
    }
}
