// Stand-in for Sable's Pose3dc: where a sub-level is: position, pivot, scale and orientation.
package dev.ryanhcode.sable.companion.math;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniondc;
import org.joml.Vector3dc;

public interface Pose3dc {
    Vector3dc position();

    Vector3dc rotationPoint();

    Vector3dc scale();

    Quaterniondc orientation();

    Vec3 transformPosition(Vec3 point);

    Vec3 transformPositionInverse(Vec3 point);
}
