// Stand-in for Sable's Pose3d: a pose that scales and turns points about its rotation point, then puts that point at
// its position.
package dev.ryanhcode.sable.companion.math;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public record Pose3d(Vector3dc position, Vector3dc rotationPoint, Vector3dc scale, Quaterniondc orientation) implements Pose3dc {
    @Override
    public Vec3 transformPosition(Vec3 point) {
        Vector3d moved = this.orientation.transform(new Vector3d(point.x, point.y, point.z).sub(this.rotationPoint).mul(this.scale)).add(this.position);
        return new Vec3(moved.x, moved.y, moved.z);
    }

    @Override
    public Vec3 transformPositionInverse(Vec3 point) {
        Vector3d moved = this.orientation.transformInverse(new Vector3d(point.x, point.y, point.z).sub(this.position)).div(new Vector3d(this.scale)).add(this.rotationPoint);
        return new Vec3(moved.x, moved.y, moved.z);
    }
}
