/*
 * Answers offset queries for cells through OffgridIndex, and uses those answers to let moved
 * sources feed signal into the cells they moved toward. of hides a cell's offset while an
 * OverlayContext frame is active for that cell, or when the real block differs from the queried
 * state's block. movedIntoSupport builds on of, and the three relocation helpers build on
 * movedIntoSupport. The Scope flags let callers switch offsets off around an action and mark when
 * a relocated source's signal is being read.
 */
package dev.zalvenex.offgrid.world;

import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.server.level.ServerLevel;

import org.jetbrains.annotations.Nullable;

/**
 * The "is this cell offgrid, and where is it drawn?" query.
 */
public final class Offsets {
	private Offsets() {
	}

	/** The visual offset of whatever sits at {@code pos}. */
	public static @Nullable Vec3 at(@Nullable BlockGetter getter, BlockPos pos) {
		Cell cell = OffgridIndex.cellAt(getter, pos);

		return cell == null ? null : cell.offset();
	}

	/**
	 * The cell's offset, or null when the block at {@code pos} is not {@code state}'s block
	 * or a frame for this cell is active.
	 */
	public static @Nullable Vec3 of(@Nullable BlockGetter getter, BlockPos pos, BlockState state) {
		OffgridIndex index = OffgridIndex.of(getter);

		// A getter with no index has nothing offgrid.
		if (index == null) {
			return null;
		}

		Cell cell = index.getCell(pos.getX(), pos.getY(), pos.getZ());

		// Inside a frame for this very cell, the cell's own offset stays hidden from code running
		// in that frame.
		if (cell == null || cell.offset() == null || OverlayContext.isActiveAt(getter, pos)) {
			return null;
		}

		return getter.getBlockState(pos).is(state.getBlock()) ? cell.offset() : null;
	}

	/** Moves the cell, or ungrids it when the offset is null or zero. */
	public static void set(ServerLevel level, BlockPos pos, @Nullable Vec3 offset) {
		// Null and zero both store null, so an on-grid cell never keeps a zero vector.
		Vec3 stored = offset == null || Overlays.isZero(offset) ? null : offset;

		Cells.update(level, pos, cell -> cell.withOffset(stored));
	}

	/** Whether the block's offset has moved it toward its support. */
	public static boolean movedIntoSupport(BlockGetter level, BlockPos pos, BlockState state) {
		Vec3 offset = of(level, pos, state);

		if (offset == null) {
			return false;
		}

		// Projects the offset onto the support axis and checks its sign against the support
		// direction. With a negative direction, -0.2 along the axis counts as moved and +0.2 does
		// not; anything within 0.0001 of zero never counts.
		Direction support = Support.direction(state);
		double along = support.getAxis().choose(offset.x, offset.y, offset.z);

		return support.getAxisDirection().getStep() < 0 ? along < -Support.EPSILON : along > Support.EPSILON;
	}

	/** Whether offsets are currently suppressed. */
	public static boolean isSuppressed() {
		return Scope.get(Scope.SUPPRESSED_OFFSETS);
	}

	/** Runs {@code action} with offsets suppressed. */
	public static void suppress(Runnable action) {
		Scope.run(Scope.SUPPRESSED_OFFSETS, true, action);
	}

	/** Whether a relocated source's signal is currently being read. */
	public static boolean isReadingSource() {
		return Scope.get(Scope.READING_SOURCE);
	}

	/**
	 * The strongest of {@code original} and the signals of neighbouring sources that have moved
	 * toward this cell.
	 */
	public static int relocatedSignal(Level level, BlockPos pos, Direction direction, boolean direct, int original) {
		// Starting from original means the result is never weaker than the unmodified signal. A
		// neighbour counts only when it has an offset, passes hasChunkAt and isSignalSource, has a
		// support direction pointing back at pos, and has moved into that support.
		int best = original;

		for (Direction side : Direction.values()) {
			BlockPos neighbour = pos.relative(side);

			if (at(level, neighbour) == null || !level.hasChunkAt(neighbour)) {
				continue;
			}

			BlockState state = level.getBlockState(neighbour);

			if (!state.isSignalSource() || Support.direction(state) != side.getOpposite() || !movedIntoSupport(level, neighbour, state)) {
				continue;
			}

			// The read runs under READING_SOURCE so that code it reaches can see it through
			// isReadingSource. getDirectSignal is used when direct is set, and getSignal
			// otherwise.
			int signal = Scope.with(Scope.READING_SOURCE, true,
				() -> direct ? state.getDirectSignal(level, neighbour, direction) : state.getSignal(level, neighbour, direction));

			best = Math.max(best, signal);
		}

		return best;
	}

	/** Whether any neighbouring source has moved toward this cell. */
	public static boolean hostsRelocatedSource(Level level, BlockPos pos) {
		// Uses the same neighbour test as relocatedSignal, but stops at the first match without
		// reading any signal.
		for (Direction side : Direction.values()) {
			BlockPos neighbour = pos.relative(side);

			if (at(level, neighbour) == null || !level.hasChunkAt(neighbour)) {
				continue;
			}

			BlockState state = level.getBlockState(neighbour);

			if (state.isSignalSource() && Support.direction(state) == side.getOpposite()
				&& movedIntoSupport(level, neighbour, state)) {
				return true;
			}
		}

		return false;
	}

	/** The support cell a source at {@code pos} has moved toward, or null when it has not. */
	public static @Nullable BlockPos relocationTarget(Level level, BlockPos pos) {
		// The reverse view of hostsRelocatedSource: for a qualifying source at pos, returns pos
		// stepped once in Support.direction.
		if (at(level, pos) == null) {
			return null;
		}

		BlockState state = level.getBlockState(pos);

		if (!state.isSignalSource() || !movedIntoSupport(level, pos, state)) {
			return null;
		}

		return pos.relative(Support.direction(state));
	}
}
