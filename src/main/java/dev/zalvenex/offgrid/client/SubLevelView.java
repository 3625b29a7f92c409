/*
 * Positions a cell at a block for rendering relative to the camera. The sub-level renderer takes
 * over while sub-level space is active; otherwise the offset is computed directly.
 */
package dev.zalvenex.offgrid.client;

import dev.zalvenex.offgrid.compat.sable.SubLevelRenders;
import dev.zalvenex.offgrid.world.SubLevelSpace;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import com.mojang.blaze3d.vertex.PoseStack;

/**
 * The client side of sub-level space: the camera transform for rendering a cell, delegated to
 * {@link SubLevelRenders} while sub-level space is active.
 */
public final class SubLevelView {
	private SubLevelView() {}

	/** True when sub-level space is active and {@code pos} lies on a sub-level. */
	public static boolean contains(BlockPos pos) {
		return SubLevelSpace.isActive() && SubLevelRenders.isOnSubLevel(pos);
	}

	/**
	 * Applies the transform for an object at {@code block} + {@code origin}. Unless the sub-level renderer handles it,
	 * this is a plain camera-relative translation.
	 */
	public static void enter(PoseStack poseStack, Vec3 camera, BlockPos block, Vec3 origin, float partialTick) {
		// When the renderer returns true, it has already transformed the pose stack itself, so the
		// plain translation is skipped.
		if (SubLevelSpace.isActive() && SubLevelRenders.enter(poseStack, camera, block, origin, partialTick)) return;
		// The offset on each axis is block + origin - camera. For example, block x 10, origin x
		// 0.5 and camera x 8.25 give 2.25.
		poseStack.translate(
			block.getX() - camera.x + origin.x,
			block.getY() - camera.y + origin.y,
			block.getZ() - camera.z + origin.z
		);
	}
}
