/*
 * Wraps SableCompanion calls for server- or client-level code: taking points out of sub-levels,
 * into a sub-level's local frame, checking whether a position is inside one, and measuring
 * distance across them. Each method hands its work to the companion instance.
 */
package dev.zalvenex.offgrid.compat.sable;

import dev.ryanhcode.sable.companion.SableCompanion;
import dev.ryanhcode.sable.companion.SubLevelAccess;

import net.minecraft.world.level.Level;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public final class SubLevels {

	private SubLevels() {}

	/** Projects a point out of any sub-level containing it. */
	public static Vec3 project(final Level level, final Vec3 pos) {
		return SableCompanion.INSTANCE.projectOutOfSubLevel(level, pos);
	}

	/** Transforms a point into the local frame of the sub-level containing {@code pos}, or returns it unchanged. */
	public static Vec3 toLocal(final Level level, final BlockPos pos, final Vec3 point) {
		final SubLevelAccess subLevel = SableCompanion.INSTANCE.getContaining(level, pos);
		// Uses the inverse of the logical pose, unlike the interpolated render pose that rendering
		// uses.
		return subLevel == null ? point : subLevel.logicalPose().transformPositionInverse(point);
	}

	public static boolean contains(final Level level, final BlockPos pos) {
		// True when any sub-level contains the position.
		return SableCompanion.INSTANCE.getContaining(level, pos) != null;
	}

	/** Squared distance between two points, taking sub-levels into account. */
	public static double distanceSqr(final Level level, final Vec3 first, final Vec3 second) {
		return SableCompanion.INSTANCE.distanceSquaredWithSubLevels(level, first, second);
	}
}
