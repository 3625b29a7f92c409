// Stand-in for Minecraft's Vec3i: an immutable integer vector.
package net.minecraft.core;

public class Vec3i implements Comparable<Vec3i> {
    public static final Vec3i ZERO = new Vec3i(0, 0, 0);
    private int x;
    private int y;
    private int z;

    public Vec3i(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Moves this vector in place; only mutable subclasses call it. */
    protected void setCoordinates(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getX() { return this.x; }
    public int getY() { return this.y; }
    public int getZ() { return this.z; }

    public int distManhattan(Vec3i other) {
        return Math.abs(other.getX() - this.x) + Math.abs(other.getY() - this.y) + Math.abs(other.getZ() - this.z);
    }

    public double distSqr(Vec3i other) {
        double dx = this.x - other.getX(), dy = this.y - other.getY(), dz = this.z - other.getZ();
        return dx * dx + dy * dy + dz * dz;
    }

    public net.minecraft.world.phys.Vec3 getCenter() {
        return net.minecraft.world.phys.Vec3.atCenterOf(this);
    }

    public String toShortString() {
        return this.x + ", " + this.y + ", " + this.z;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Vec3i v && v.getX() == this.x && v.getY() == this.y && v.getZ() == this.z;
    }

    @Override
    public int hashCode() {
        return (this.y + this.z * 31) * 31 + this.x;
    }

    @Override
    public int compareTo(Vec3i o) {
        if (this.y != o.getY()) return Integer.compare(this.y, o.getY());
        if (this.z != o.getZ()) return Integer.compare(this.z, o.getZ());
        return Integer.compare(this.x, o.getX());
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{x=" + this.x + ", y=" + this.y + ", z=" + this.z + "}";
    }
}
