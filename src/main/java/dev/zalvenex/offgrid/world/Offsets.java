/*
 * Answers offset queries for cells through OffgridIndex, and uses those answers to let moved
 * sources feed signal into the cells they moved toward. of hides a cell's offset while an
 * OverlayContext frame is active for that cell, or when the real block differs from the queried
 * state's block. movedIntoSupport builds on of, and the three relocation helpers build on
 * movedIntoSupport. The Scope flags let callers switch offsets off around an action and mark when
 * a relocated source's signal is being read.
 */
package dev.zalvenex.offgrid.world;

import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

import org.jetbrains.annotations.Nullable;

/**
 * The "is this cell offgrid, and where is it drawn?" query.
 */
public final class Offsets {
	private Offsets() {
	}

	/** The visual offset of whatever sits at {@code pos}. */
	public static @Nullable class_243 at(@Nullable class_1922 getter, class_2338 pos) {
		Cell cell = OffgridIndex.cellAt(getter, pos);

		return cell == null ? null : cell.offset();
	}

	/**
	 * The cell's offset, or null when the block at {@code pos} is not {@code state}'s block
	 * or a frame for this cell is active.
	 */
	public static @Nullable class_243 of(@Nullable class_1922 getter, class_2338 pos, class_2680 state) {
		OffgridIndex index = OffgridIndex.of(getter);

		// A getter with no index has nothing offgrid.
		if (index == null) {
			return null;
		}

		Cell cell = index.getCell(pos.method_10263(), pos.method_10264(), pos.method_10260());

		// Inside a frame for this very cell, the cell's own offset stays hidden from code running
		// in that frame.
		if (cell == null || cell.offset() == null || OverlayContext.isActiveAt(getter, pos)) {
			return null;
		}

		return getter.method_8320(pos).method_27852(state.method_26204()) ? cell.offset() : null;
	}

	/** Moves the cell, or ungrids it when the offset is null or zero. */
	public static void set(class_3218 level, class_2338 pos, @Nullable class_243 offset) {
		// Null and zero both store null, so an on-grid cell never keeps a zero vector.
		class_243 stored = offset == null || Overlays.isZero(offset) ? null : offset;

		Cells.update(level, pos, cell -> cell.withOffset(stored));
	}

	/** Whether the block's offset has moved it toward its support. */
	public static boolean movedIntoSupport(class_1922 level, class_2338 pos, class_2680 state) {
		class_243 offset = of(level, pos, state);

		if (offset == null) {
			return false;
		}

		// Projects the offset onto the support axis and checks its sign against the support
		// direction. With a negative direction, -0.2 along the axis counts as moved and +0.2 does
		// not; anything within 0.0001 of zero never counts.
		class_2350 support = Support.direction(state);
		double along = support.method_10166().method_10172(offset.field_1352, offset.field_1351, offset.field_1350);

		return support.method_10171().method_10181() < 0 ? along < -0.0001 : along > 0.0001;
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
	public static int relocatedSignal(class_1937 level, class_2338 pos, class_2350 direction, boolean direct, int original) {
		// Starting from original means the result is never weaker than the unmodified signal. A
		// neighbour counts only when it has an offset, passes method_22340 and method_26219, has a
		// support direction pointing back at pos, and has moved into that support.
		int best = original;

		for (class_2350 side : class_2350.values()) {
			class_2338 neighbour = pos.method_10093(side);

			if (at(level, neighbour) == null || !level.method_22340(neighbour)) {
				continue;
			}

			class_2680 state = level.method_8320(neighbour);

			if (!state.method_26219() || Support.direction(state) != side.method_10153() || !movedIntoSupport(level, neighbour, state)) {
				continue;
			}

			// The read runs under READING_SOURCE so that code it reaches can see it through
			// isReadingSource. method_26203 is used when direct is set, and method_26195
			// otherwise.
			int signal = Scope.with(Scope.READING_SOURCE, true,
				() -> direct ? state.method_26203(level, neighbour, direction) : state.method_26195(level, neighbour, direction));

			best = Math.max(best, signal);
		}

		return best;
	}

	/** Whether any neighbouring source has moved toward this cell. */
	public static boolean hostsRelocatedSource(class_1937 level, class_2338 pos) {
		// Uses the same neighbour test as relocatedSignal, but stops at the first match without
		// reading any signal.
		for (class_2350 side : class_2350.values()) {
			class_2338 neighbour = pos.method_10093(side);

			if (at(level, neighbour) == null || !level.method_22340(neighbour)) {
				continue;
			}

			class_2680 state = level.method_8320(neighbour);

			if (state.method_26219() && Support.direction(state) == side.method_10153()
				&& movedIntoSupport(level, neighbour, state)) {
				return true;
			}
		}

		return false;
	}

	/** The support cell a source at {@code pos} has moved toward, or null when it has not. */
	public static @Nullable class_2338 relocationTarget(class_1937 level, class_2338 pos) {
		// The reverse view of hostsRelocatedSource: for a qualifying source at pos, returns pos
		// stepped once in Support.direction.
		if (at(level, pos) == null) {
			return null;
		}

		class_2680 state = level.method_8320(pos);

		if (!state.method_26219() || !movedIntoSupport(level, pos, state)) {
			return null;
		}

		return pos.method_10093(Support.direction(state));
	}
}
