// Stand-in for Minecraft's AABB: an axis-aligned box with the maths the mod uses.
package net.minecraft.world.phys;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

import org.jetbrains.annotations.Nullable;

public class AABB {
    public final double minX;
    public final double minY;
    public final double minZ;
    public final double maxX;
    public final double maxY;
    public final double maxZ;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.minX = Math.min(x1, x2);
        this.minY = Math.min(y1, y2);
        this.minZ = Math.min(z1, z2);
        this.maxX = Math.max(x1, x2);
        this.maxY = Math.max(y1, y2);
        this.maxZ = Math.max(z1, z2);
    }

    public AABB(BlockPos pos) {
        this(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + 1, pos.getY() + 1, pos.getZ() + 1);
    }

    public AABB(Vec3 a, Vec3 b) {
        this(a.x, a.y, a.z, b.x, b.y, b.z);
    }

    public static AABB ofSize(Vec3 center, double sizeX, double sizeY, double sizeZ) {
        return new AABB(center.x - sizeX / 2, center.y - sizeY / 2, center.z - sizeZ / 2,
                center.x + sizeX / 2, center.y + sizeY / 2, center.z + sizeZ / 2);
    }

    public double min(Direction.Axis axis) {
        return axis.choose(this.minX, this.minY, this.minZ);
    }

    public double max(Direction.Axis axis) {
        return axis.choose(this.maxX, this.maxY, this.maxZ);
    }

    public double getXsize() { return this.maxX - this.minX; }
    public double getYsize() { return this.maxY - this.minY; }
    public double getZsize() { return this.maxZ - this.minZ; }

    public Vec3 getCenter() {
        return new Vec3((this.minX + this.maxX) / 2, (this.minY + this.maxY) / 2, (this.minZ + this.maxZ) / 2);
    }

    public AABB move(double dx, double dy, double dz) {
        return new AABB(this.minX + dx, this.minY + dy, this.minZ + dz, this.maxX + dx, this.maxY + dy, this.maxZ + dz);
    }

    public AABB move(BlockPos pos) {
        return move(pos.getX(), pos.getY(), pos.getZ());
    }

    public AABB move(Vec3 v) {
        return move(v.x, v.y, v.z);
    }

    public AABB inflate(double dx, double dy, double dz) {
        return new AABB(this.minX - dx, this.minY - dy, this.minZ - dz, this.maxX + dx, this.maxY + dy, this.maxZ + dz);
    }

    public AABB inflate(double d) {
        return inflate(d, d, d);
    }

    public AABB deflate(double dx, double dy, double dz) {
        return inflate(-dx, -dy, -dz);
    }

    public AABB deflate(double d) {
        return inflate(-d);
    }

    public AABB expandTowards(double dx, double dy, double dz) {
        return new AABB(dx < 0 ? this.minX + dx : this.minX, dy < 0 ? this.minY + dy : this.minY, dz < 0 ? this.minZ + dz : this.minZ,
                dx > 0 ? this.maxX + dx : this.maxX, dy > 0 ? this.maxY + dy : this.maxY, dz > 0 ? this.maxZ + dz : this.maxZ);
    }

    /** The smallest box that holds both. */
    public AABB minmax(AABB other) {
        return new AABB(Math.min(this.minX, other.minX), Math.min(this.minY, other.minY), Math.min(this.minZ, other.minZ),
                Math.max(this.maxX, other.maxX), Math.max(this.maxY, other.maxY), Math.max(this.maxZ, other.maxZ));
    }

    public AABB intersect(AABB other) {
        return new AABB(Math.max(this.minX, other.minX), Math.max(this.minY, other.minY), Math.max(this.minZ, other.minZ),
                Math.min(this.maxX, other.maxX), Math.min(this.maxY, other.maxY), Math.min(this.maxZ, other.maxZ));
    }

    public boolean intersects(double x1, double y1, double z1, double x2, double y2, double z2) {
        return this.minX < x2 && this.maxX > x1 && this.minY < y2 && this.maxY > y1 && this.minZ < z2 && this.maxZ > z1;
    }

    public boolean intersects(AABB o) {
        return intersects(o.minX, o.minY, o.minZ, o.maxX, o.maxY, o.maxZ);
    }

    public boolean contains(double x, double y, double z) {
        return x >= this.minX && x < this.maxX && y >= this.minY && y < this.maxY && z >= this.minZ && z < this.maxZ;
    }

    public boolean contains(Vec3 v) {
        return contains(v.x, v.y, v.z);
    }

    /** The squared distance from the point to the nearest point of the box. */
    public double distanceToSqr(Vec3 point) {
        double dx = Math.max(Math.max(this.minX - point.x, point.x - this.maxX), 0.0);
        double dy = Math.max(Math.max(this.minY - point.y, point.y - this.maxY), 0.0);
        double dz = Math.max(Math.max(this.minZ - point.z, point.z - this.maxZ), 0.0);
        return dx * dx + dy * dy + dz * dz;
    }

    /** Where the segment from start to end first enters this box, if it does. */
    public Optional<Vec3> clip(Vec3 start, Vec3 end) {
        Hit hit = hit(this, start, end, null);
        return hit == null ? Optional.empty() : Optional.of(hit.point);
    }

    /** The nearest entry of the segment into any of the boxes, each moved to the position. */
    @Nullable
    public static BlockHitResult clip(Iterable<AABB> boxes, Vec3 start, Vec3 end, BlockPos pos) {
        Hit best = null;
        for (AABB box : boxes) {
            Hit hit = hit(box.move(pos), start, end, best);
            if (hit != null) best = hit;
        }
        return best == null ? null : new BlockHitResult(best.point, best.face, pos, false);
    }

    private record Hit(Vec3 point, Direction face, double t) { }

    /** Slab test: the entry point and face of the segment into the box, if nearer than the best so far. */
    @Nullable
    static Hit hit(AABB box, Vec3 start, Vec3 end, @Nullable Hit best) {
        double[] from = {start.x, start.y, start.z};
        double[] delta = {end.x - start.x, end.y - start.y, end.z - start.z};
        double[] min = {box.minX, box.minY, box.minZ};
        double[] max = {box.maxX, box.maxY, box.maxZ};
        double enter = 0.0, exit = 1.0;
        Direction face = null;
        Direction.Axis[] axes = Direction.Axis.values();
        for (int i = 0; i < 3; i++) {
            if (Math.abs(delta[i]) < 1.0E-12) {
                if (from[i] < min[i] || from[i] > max[i]) return null;
                continue;
            }
            double t1 = (min[i] - from[i]) / delta[i];
            double t2 = (max[i] - from[i]) / delta[i];
            Direction near = Direction.fromAxisAndDirection(axes[i], delta[i] > 0 ? Direction.AxisDirection.NEGATIVE : Direction.AxisDirection.POSITIVE);
            double tNear = Math.min(t1, t2), tFar = Math.max(t1, t2);
            if (tNear > enter || face == null && tNear >= enter) {
                enter = Math.max(enter, tNear);
                face = near;
            }
            exit = Math.min(exit, tFar);
            if (enter > exit) return null;
        }
        if (face == null) return null;
        if (best != null && best.t <= enter) return null;
        return new Hit(new Vec3(from[0] + delta[0] * enter, from[1] + delta[1] * enter, from[2] + delta[2] * enter), face, enter);
    }

    @Override
    public boolean equals(Object o) {
        // Compares the bounds with ==, so a -0.0 bound matches 0.0 and a box with a NaN bound is
        // not equal even to itself, while Minecraft's AABB compares each bound with
        // Double.compare.
        return o instanceof AABB b && b.minX == this.minX && b.minY == this.minY && b.minZ == this.minZ
                && b.maxX == this.maxX && b.maxY == this.maxY && b.maxZ == this.maxZ;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(this.minX, this.minY, this.minZ, this.maxX, this.maxY, this.maxZ);
    }

    @Override
    public String toString() {
        return "AABB[" + this.minX + ", " + this.minY + ", " + this.minZ + "] -> [" + this.maxX + ", " + this.maxY + ", " + this.maxZ + "]";
    }
}
