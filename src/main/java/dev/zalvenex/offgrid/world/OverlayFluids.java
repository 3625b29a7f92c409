/*
 * Finds the fluid in the real cells that an overlay's shape reaches, and makes the overlay's
 * content fit that fluid. around scans every cell the shape's bounds touch, holds checks whether
 * the content can stay as it is, and settle either lets a LiquidBlockContainer block take the fluid or
 * breaks the block at host with drops, running inside an OverlayContext frame for the overlay.
 */
package dev.zalvenex.offgrid.world;

import net.minecraft.world.level.Level;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.level.block.LiquidBlockContainer;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

import org.jetbrains.annotations.Nullable;

/**
 * The fluid around an overlay's content, and settling the content with it.
 */
public final class OverlayFluids {
	private OverlayFluids() {
	}

	/**
	 * The fluid in the real cells the content's shape covers, or empty when there is none.
	 * <p>Non-water fluids win over water; {@code changed} may be given {@code changedFluid} in place of its real fluid.
	 */
	public static FluidState around(Level level, BlockPos host, BlockState state, Vec3 offset, @Nullable BlockPos changed, @Nullable FluidState changedFluid) {
		VoxelShape shape = OverlayShapes.of(level, host, state, offset, null);
		AABB bounds = shape.isEmpty()
			// An empty shape falls back to the full cube at the offset.
			? new AABB(0.0, 0.0, 0.0, 1.0, 1.0, 1.0).move(offset.x, offset.y, offset.z)
			: shape.bounds();
		FluidState found = Fluids.EMPTY.defaultFluidState();
		// Bounds are pulled in by 0.0001 on each side so that a face lying exactly on a cell
		// border does not pull in the neighbour. For example, bounds 0.0 to 1.0 at host x 5 give
		// 5.0001 and 5.9999, both in cell 5.
		BlockPos min = BlockPos.containing(
			host.getX() + bounds.minX + Support.EPSILON,
			host.getY() + bounds.minY + Support.EPSILON,
			host.getZ() + bounds.minZ + Support.EPSILON);
		BlockPos max = BlockPos.containing(
			host.getX() + bounds.maxX - Support.EPSILON,
			host.getY() + bounds.maxY - Support.EPSILON,
			host.getZ() + bounds.maxZ - Support.EPSILON);

		for (BlockPos cell : BlockPos.betweenClosed(min, max)) {
			FluidState here;

			// changed overrides one cell's fluid, so a caller can test a fluid that has not been
			// placed yet. Other cells that fail hasChunkAt are skipped.
			if (changed != null && changedFluid != null && cell.equals(changed)) {
				here = changedFluid;
			} else if (level.hasChunkAt(cell)) {
				here = Cells.realState(level, cell).getFluidState();
			} else {
				continue;
			}

			// The first non-empty fluid is taken; after that, water never replaces a fluid already
			// found, while any other fluid does. The result is the last non-water fluid, or the
			// first water if there is no other fluid.
			if (here.isEmpty() || !found.isEmpty() && here.is(FluidTags.WATER)) {
				continue;
			}

			found = here;
		}

		return found;
	}

	/** Whether the fluid is empty or the same fluid as the state's own. */
	public static boolean holds(BlockState state, FluidState fluid) {
		// Compared through isSame on the fluid types, not on the full fluid states.
		return fluid.isEmpty() || state.getFluidState().getType().isSame(fluid.getType());
	}

	/**
	 * Fills the content with the fluid when it is a container that can take it, else breaks the block at the host
	 * with drops.
	 */
	public static void settle(ServerLevel level, BlockPos host, Overlay overlay, FluidState fluid) {
		BlockState state = overlay.getState();

		if (holds(state, fluid)) {
			return;
		}

		// Because this runs in a frame for the overlay at host, Offsets.of reports no offset for
		// host while the block takes the fluid or breaks.
		OverlayContext.run(level, host, overlay, () -> {
			if (state.getBlock() instanceof LiquidBlockContainer container
				&& container.canPlaceLiquid(null, level, host, state, fluid.getType())) {
				container.placeLiquid(level, host, state, fluid);
			} else {
				level.destroyBlock(host, true);
			}
		});
	}
}
