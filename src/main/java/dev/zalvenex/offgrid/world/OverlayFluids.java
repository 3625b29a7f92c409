/*
 * Finds the fluid in the real cells that an overlay's shape reaches, and makes the overlay's
 * content fit that fluid. around scans every cell the shape's bounds touch, holds checks whether
 * the content can stay as it is, and settle either lets a class_2402 block take the fluid or
 * breaks the block at host with drops, running inside an OverlayContext frame for the overlay.
 */
package dev.zalvenex.offgrid.world;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2402;
import net.minecraft.class_243;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3486;
import net.minecraft.class_3610;
import net.minecraft.class_3612;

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
	public static class_3610 around(class_1937 level, class_2338 host, class_2680 state, class_243 offset, @Nullable class_2338 changed, @Nullable class_3610 changedFluid) {
		class_265 shape = OverlayShapes.of(level, host, state, offset, null);
		class_238 bounds = shape.method_1110()
			// An empty shape falls back to the full cube at the offset.
			? new class_238(0.0, 0.0, 0.0, 1.0, 1.0, 1.0).method_989(offset.field_1352, offset.field_1351, offset.field_1350)
			: shape.method_1107();
		class_3610 found = class_3612.field_15906.method_15785();
		// Bounds are pulled in by 0.0001 on each side so that a face lying exactly on a cell
		// border does not pull in the neighbour. For example, bounds 0.0 to 1.0 at host x 5 give
		// 5.0001 and 5.9999, both in cell 5.
		class_2338 min = class_2338.method_49637(
			host.method_10263() + bounds.field_1323 + 0.0001,
			host.method_10264() + bounds.field_1322 + 0.0001,
			host.method_10260() + bounds.field_1321 + 0.0001);
		class_2338 max = class_2338.method_49637(
			host.method_10263() + bounds.field_1320 - 0.0001,
			host.method_10264() + bounds.field_1325 - 0.0001,
			host.method_10260() + bounds.field_1324 - 0.0001);

		for (class_2338 cell : class_2338.method_10097(min, max)) {
			class_3610 here;

			// changed overrides one cell's fluid, so a caller can test a fluid that has not been
			// placed yet. Other cells that fail method_22340 are skipped.
			if (changed != null && changedFluid != null && cell.equals(changed)) {
				here = changedFluid;
			} else if (level.method_22340(cell)) {
				here = Cells.realState(level, cell).method_26227();
			} else {
				continue;
			}

			// The first non-empty fluid is taken; after that, water never replaces a fluid already
			// found, while any other fluid does. The result is the last non-water fluid, or the
			// first water if there is no other fluid.
			if (here.method_15769() || !found.method_15769() && here.method_15767(class_3486.field_15517)) {
				continue;
			}

			found = here;
		}

		return found;
	}

	/** Whether the fluid is empty or the same fluid as the state's own. */
	public static boolean holds(class_2680 state, class_3610 fluid) {
		// Compared through method_15780 on the fluid types, not on the full fluid states.
		return fluid.method_15769() || state.method_26227().method_15772().method_15780(fluid.method_15772());
	}

	/**
	 * Fills the content with the fluid when it is a container that can take it, else breaks the block at the host
	 * with drops.
	 */
	public static void settle(class_3218 level, class_2338 host, Overlay overlay, class_3610 fluid) {
		class_2680 state = overlay.getState();

		if (holds(state, fluid)) {
			return;
		}

		// Because this runs in a frame for the overlay at host, Offsets.of reports no offset for
		// host while the block takes the fluid or breaks.
		OverlayContext.run(level, host, overlay, () -> {
			boolean contains = state.method_26204() instanceof class_2402 container
				&& container.method_10310(null, level, host, state, fluid.method_15772());

			if (contains) {
				((class_2402) state.method_26204()).method_10311(level, host, state, fluid);
			} else {
				level.method_22352(host, true);
			}
		});
	}
}
