/*
 * Keeps what one sub-level assembly captured (cell data, moved positions and slab axes) and
 * applies it to the transform's level. begin and end push and pop a static stack shared by all
 * callers, and landActive lands only the innermost landing, so each begin needs a matching end.
 */
package dev.zalvenex.offgrid.compat.sable;

import dev.ryanhcode.sable.api.SubLevelAssemblyHelper;
import dev.zalvenex.offgrid.slab.MixedSlabs;
import dev.zalvenex.offgrid.world.AssembledCell;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.server.level.ServerLevel;

/**
 * Lands assembled cells and mixed slabs into the target level of a sub-level
 * assembly. Active landings nest on a stack, and each lands at most once.
 */
public final class SubLevelLanding {

	/**
	 * Static and not thread-local, so every caller shares one stack.
	 */
	private static final Deque<SubLevelLanding> ACTIVE = new ArrayDeque<>();

	private final ServerLevel target;
	private final SubLevelAssemblyHelper.AssemblyTransform transform;
	private final Map<BlockPos, AssembledCell> cells;
	private final Collection<BlockPos> moved;
	private final Map<BlockPos, Direction.Axis> slabs;
	/**
	 * Set on the first land so that later calls, including ones through landActive, do nothing.
	 */
	private boolean landed;

	public SubLevelLanding(final SubLevelAssemblyHelper.AssemblyTransform transform, final Map<BlockPos, AssembledCell> cells, final Collection<BlockPos> moved, final Map<BlockPos, Direction.Axis> slabs) {
		this.target = transform.getLevel();
		this.transform = transform;
		this.cells = cells;
		this.moved = moved;
		this.slabs = slabs;
	}

	public static void begin(final SubLevelLanding landing) {
		ACTIVE.push(landing);
	}

	public static void end() {
		// ArrayDeque.pop throws NoSuchElementException when the stack is empty, so calling end
		// without a begin fails.
		ACTIVE.pop();
	}

	public static void landActive() {
		// peek returns null on an empty stack, so landActive without a begin does nothing.
		final SubLevelLanding landing = ACTIVE.peek();
		if (landing != null) {
			landing.land();
		}
	}

	public void land() {
		if (this.landed) {
			return;
		}
		// Set before landing begins, so a nested call to land during landing returns early.
		this.landed = true;
		final Rotation rotation = this.transform.getRotation();
		// Each cell's position goes through the transform, while its block state and offset are
		// rotated by the same rotation.
		AssembledCell.landAll(this.target, this.cells, this.moved, this.transform::apply, state -> state.rotate(rotation), offset -> AssembledCell.rotate(offset, rotation));
		for (final Map.Entry<BlockPos, Direction.Axis> slab : this.slabs.entrySet()) {
			// Slabs are rotated after all cells have landed, using the axis stored for each
			// position.
			MixedSlabs.rotate(this.target, slab.getKey(), slab.getValue(), rotation);
		}
	}
}
