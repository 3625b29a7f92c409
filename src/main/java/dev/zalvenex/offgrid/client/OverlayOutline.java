/*
 * Finds the overlay cell the player has picked at a block position and returns its outline shape
 * for select-mode outlines. target reads the client's current hit result through class_310 and
 * resolves the exact cell by its id with Cells.find. shape turns that cell into a shape with
 * OverlayShapes.of, and gives null whenever target does.
 */
package dev.zalvenex.offgrid.client;

import dev.zalvenex.offgrid.world.Cells;
import dev.zalvenex.offgrid.world.Overlay;
import dev.zalvenex.offgrid.world.OverlayHitResult;
import dev.zalvenex.offgrid.world.OverlayShapes;

import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_265;
import net.minecraft.class_310;

import org.jetbrains.annotations.Nullable;

/**
 * Select-mode outline selection. {@link OverlayHitResult} carries the picked overlay's id, from which
 * {@link Cells#find} resolves that exact cell.
 */
public final class OverlayOutline {
	private OverlayOutline() {}

	/** The currently targeted overlay cell's shape, or {@code null} when not aiming at an overlay cuboid. */
	@Nullable
	public static class_265 shape(class_1922 level, class_2338 pos) {
		Overlay overlay = target(level, pos);
		return overlay == null ? null : OverlayShapes.of((class_1937) level, pos, overlay);
	}

	/** The overlay cell the player is aiming at, or {@code null} when there is none. */
	@Nullable
	public static Overlay target(class_1922 level, class_2338 pos) {
		// Only an OverlayHitResult whose block equals pos, on a class_1937 level, resolves; any
		// other hit, position or level gives null.
		if (class_310.method_1551().field_1765 instanceof OverlayHitResult hit
				&& hit.method_17777().equals(pos) && level instanceof class_1937 real) {
			return Cells.find(real, pos, hit.getOverlayId());
		}
		return null;
	}
}
