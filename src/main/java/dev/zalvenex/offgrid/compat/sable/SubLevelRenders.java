/*
 * Helps render objects attached to blocks on Sable sub-levels by checking whether a host is on a
 * client sub-level and, if it is, turning a pose stack into that sub-level's interpolated render
 * pose.
 */
package dev.zalvenex.offgrid.compat.sable;

import dev.ryanhcode.sable.companion.ClientSubLevelAccess;
import dev.ryanhcode.sable.companion.SableCompanion;
import dev.ryanhcode.sable.companion.math.Pose3dc;

import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_4587;

import org.joml.Quaternionf;
import org.joml.Vector3dc;

public final class SubLevelRenders {

	private SubLevelRenders() {}

	public static boolean isOnSubLevel(final class_2338 host) {
		return SableCompanion.INSTANCE.getContainingClient(host) != null;
	}

	/** Applies the host's sub-level render pose to {@code poseStack}; returns false and leaves it untouched when the host is on no sub-level. */
	public static boolean enter(final class_4587 poseStack, final class_243 camera, final class_2338 host, final class_243 offset, final float partialTick) {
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
		poseStack.method_22904(position.x() - camera.field_1352, position.y() - camera.field_1351, position.z() - camera.field_1350);
		poseStack.method_22907(new Quaternionf(pose.orientation()));
		poseStack.method_22905((float) scale.x(), (float) scale.y(), (float) scale.z());
		poseStack.method_22904(host.method_10263() + offset.field_1352 - pivot.x(), host.method_10264() + offset.field_1351 - pivot.y(), host.method_10260() + offset.field_1350 - pivot.z());
		return true;
	}
}
