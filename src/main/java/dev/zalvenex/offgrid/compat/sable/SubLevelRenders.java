/*
 * Helps render objects attached to blocks on Sable sub-levels by checking whether a host is on a
 * client sub-level and, if it is, turning a pose stack into that sub-level's interpolated render
 * pose.
 */
package dev.zalvenex.offgrid.compat.sable;

import dev.ryanhcode.sable.companion.ClientSubLevelAccess;
import dev.ryanhcode.sable.companion.SableCompanion;
import dev.ryanhcode.sable.companion.math.Pose3dc;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.Quaternionf;
import org.joml.Vector3dc;

public final class SubLevelRenders {

	private SubLevelRenders() {}

	public static boolean isOnSubLevel(final BlockPos host) {
		return SableCompanion.INSTANCE.getContainingClient(host) != null;
	}

	/** Applies the host's sub-level render pose to {@code poseStack}; returns false and leaves it untouched when the host is on no sub-level. */
	public static boolean enter(final PoseStack poseStack, final Vec3 camera, final BlockPos host, final Vec3 offset, final float partialTick) {
		final ClientSubLevelAccess subLevel = SableCompanion.INSTANCE.getContainingClient(host);
		if (subLevel == null) {
			return false;
		}
		// The pose is taken at partialTick, so it moves smoothly between ticks.
		final Pose3dc pose = subLevel.renderPose(partialTick);
		final Vector3dc position = pose.position();
		final Vector3dc pivot = pose.rotationPoint();
		final Vector3dc scale = pose.scale();

		// First moves from the camera to the sub-level position, then rotates and scales. The last
		// translation is made in the rotated and scaled frame, so subtracting the pivot turns the
		// host about the sub-level's rotation point; changing this order would move it off that
		// point.
		poseStack.translate(position.x() - camera.x, position.y() - camera.y, position.z() - camera.z);
		poseStack.mulPose(new Quaternionf(pose.orientation()));
		poseStack.scale((float) scale.x(), (float) scale.y(), (float) scale.z());
		poseStack.translate(host.getX() + offset.x - pivot.x(), host.getY() + offset.y - pivot.y(), host.getZ() + offset.z - pivot.z());
		return true;
	}
}
