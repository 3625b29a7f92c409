// Stand-in for Sable's SableCompanion: finds the sub-level holding a position. Sub-levels are Sable's physics
// worlds, which the stand-in does not run, so no position is ever inside one and points stay where they are.
package dev.ryanhcode.sable.companion;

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
        return null;
    }

    @Nullable
    public ClientSubLevelAccess getContainingClient(Vec3i pos) {
        return null;
    }

    public Vec3 projectOutOfSubLevel(Level level, Vec3 point) {
        return point;
    }

    public double distanceSquaredWithSubLevels(Level level, Position first, Position second) {
        double dx = first.x() - second.x(), dy = first.y() - second.y(), dz = first.z() - second.z();
        return dx * dx + dy * dy + dz * dz;
    }
}
