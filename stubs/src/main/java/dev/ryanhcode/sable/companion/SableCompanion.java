// Stand-in for Sable's SableCompanion: finds the sub-level whose plot holds a position, and takes points out of
// sub-levels into the world through their poses; a distance is measured between the points so taken out.
package dev.ryanhcode.sable.companion;

import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Position;
import net.minecraft.core.Vec3i;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class SableCompanion {
    public static final SableCompanion INSTANCE = new SableCompanion();

    private SableCompanion() {
    }

    @Nullable
    public SubLevelAccess getContaining(Level level, Vec3i pos) {
        return SubLevel.containing(level, pos);
    }

    @Nullable
    public ClientSubLevelAccess getContainingClient(Vec3i pos) {
        Level level = Minecraft.getInstance().level;
        return level == null ? null : SubLevel.containing(level, pos);
    }

    public Vec3 projectOutOfSubLevel(Level level, Vec3 point) {
        SubLevel subLevel = SubLevel.containing(level, BlockPos.containing(point));
        return subLevel == null ? point : subLevel.logicalPose().transformPosition(point);
    }

    public double distanceSquaredWithSubLevels(Level level, Position first, Position second) {
        return projectOutOfSubLevel(level, new Vec3(first.x(), first.y(), first.z())).distanceToSqr(projectOutOfSubLevel(level, new Vec3(second.x(), second.y(), second.z())));
    }
}
