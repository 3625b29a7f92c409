// Stand-in for Minecraft's Vec3: an immutable double vector.
package net.minecraft.world.phys;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.core.Position;
import net.minecraft.core.Vec3i;

public class Vec3 implements Position {
    public static final Codec<Vec3> CODEC = Codec.DOUBLE.listOf().comapFlatMap(
            values -> values.size() == 3
                    ? DataResult.success(new Vec3(values.get(0), values.get(1), values.get(2)))
                    : DataResult.error(() -> "Not a vector: " + values),
            vec -> List.of(vec.x, vec.y, vec.z));
    public static final Vec3 ZERO = new Vec3(0.0, 0.0, 0.0);
    public final double x;
    public final double y;
    public final double z;

    public Vec3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static Vec3 atCenterOf(Vec3i v) {
        return new Vec3(v.getX() + 0.5, v.getY() + 0.5, v.getZ() + 0.5);
    }

    public static Vec3 atLowerCornerOf(Vec3i v) {
        return new Vec3(v.getX(), v.getY(), v.getZ());
    }

    public static Vec3 atBottomCenterOf(Vec3i v) {
        return new Vec3(v.getX() + 0.5, v.getY(), v.getZ() + 0.5);
    }

    public Vec3 add(double dx, double dy, double dz) {
        return new Vec3(this.x + dx, this.y + dy, this.z + dz);
    }

    public Vec3 add(Vec3 v) {
        return add(v.x, v.y, v.z);
    }

    public Vec3 subtract(double dx, double dy, double dz) {
        return add(-dx, -dy, -dz);
    }

    public Vec3 subtract(Vec3 v) {
        return add(-v.x, -v.y, -v.z);
    }

    public Vec3 scale(double factor) {
        return new Vec3(this.x * factor, this.y * factor, this.z * factor);
    }

    public Vec3 multiply(double fx, double fy, double fz) {
        return new Vec3(this.x * fx, this.y * fy, this.z * fz);
    }

    public Vec3 reverse() {
        return scale(-1.0);
    }

    public double dot(Vec3 v) {
        return this.x * v.x + this.y * v.y + this.z * v.z;
    }

    public Vec3 cross(Vec3 v) {
        return new Vec3(this.y * v.z - this.z * v.y, this.z * v.x - this.x * v.z, this.x * v.y - this.y * v.x);
    }

    public double lengthSqr() {
        return dot(this);
    }

    public double horizontalDistanceSqr() {
        return this.x * this.x + this.z * this.z;
    }

    public double length() {
        return Math.sqrt(lengthSqr());
    }

    public Vec3 normalize() {
        double length = length();
        return length < 1.0E-4 ? ZERO : new Vec3(this.x / length, this.y / length, this.z / length);
    }

    public double distanceToSqr(double px, double py, double pz) {
        double dx = px - this.x, dy = py - this.y, dz = pz - this.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Vec3 v) {
        return distanceToSqr(v.x, v.y, v.z);
    }

    public double distanceTo(Vec3 v) {
        return Math.sqrt(distanceToSqr(v));
    }

    public double get(Direction.Axis axis) {
        return axis.choose(this.x, this.y, this.z);
    }

    public Vec3 with(Direction.Axis axis, double value) {
        return new Vec3(axis == Direction.Axis.X ? value : this.x, axis == Direction.Axis.Y ? value : this.y,
                axis == Direction.Axis.Z ? value : this.z);
    }

    public Vec3 relative(Direction direction, double distance) {
        return add(direction.getStepX() * distance, direction.getStepY() * distance, direction.getStepZ() * distance);
    }

    @Override public double x() { return this.x; }
    @Override public double y() { return this.y; }
    @Override public double z() { return this.z; }

    @Override
    public boolean equals(Object o) {
        return o instanceof Vec3 v && Double.compare(v.x, this.x) == 0 && Double.compare(v.y, this.y) == 0
                && Double.compare(v.z, this.z) == 0;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(this.x) * 961 + Double.hashCode(this.y) * 31 + Double.hashCode(this.z);
    }

    @Override
    public String toString() {
        return "(" + this.x + ", " + this.y + ", " + this.z + ")";
    }
}
