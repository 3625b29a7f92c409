/*
 * Finds the overlay cell the player has picked at a block position and returns its outline shape
 * for select-mode outlines. target reads the client's current hit result through Minecraft and
 * resolves the exact cell by its id with Cells.find. shape turns that cell into a shape with
 * OverlayShapes.of, and gives null whenever target does.
 */
package dev.zalvenex.offgrid.client;

import dev.zalvenex.offgrid.world.Cells;
import dev.zalvenex.offgrid.world.Overlay;
import dev.zalvenex.offgrid.world.OverlayHitResult;
import dev.zalvenex.offgrid.world.OverlayShapes;

import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.client.Minecraft;

import org.jetbrains.annotations.Nullable;

/**
 * Select-mode outline selection. {@link OverlayHitResult} carries the picked overlay's id, from which
 * {@link Cells#find} resolves that exact cell.
 */
public final class OverlayOutline {
	private OverlayOutline() {}

	/** The currently targeted overlay cell's shape, or {@code null} when not aiming at an overlay cuboid. */
	@Nullable
	public static VoxelShape shape(BlockGetter level, BlockPos pos) {
		Overlay overlay = target(level, pos);
		return overlay == null ? null : OverlayShapes.of((Level) level, pos, overlay);
	}

	/** The overlay cell the player is aiming at, or {@code null} when there is none. */
	@Nullable
	public static Overlay target(BlockGetter level, BlockPos pos) {
		// Only an OverlayHitResult whose block equals pos, on a Level level, resolves; any
		// other hit, position or level gives null.
		if (Minecraft.getInstance().hitResult instanceof OverlayHitResult hit
				&& hit.getBlockPos().equals(pos) && level instanceof Level real) {
			return Cells.find(real, pos, hit.getOverlayId());
		}
		return null;
	}
}
