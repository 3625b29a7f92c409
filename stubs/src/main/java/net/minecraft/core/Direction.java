// Stand-in for Minecraft's Direction: the six block faces with their axes and unit steps.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import net.minecraft.util.StringRepresentable;

import org.jetbrains.annotations.Nullable;

public enum Direction implements StringRepresentable {
    DOWN(0, -1, 0, Axis.Y, AxisDirection.NEGATIVE),
    UP(0, 1, 0, Axis.Y, AxisDirection.POSITIVE),
    NORTH(0, 0, -1, Axis.Z, AxisDirection.NEGATIVE),
    SOUTH(0, 0, 1, Axis.Z, AxisDirection.POSITIVE),
    WEST(-1, 0, 0, Axis.X, AxisDirection.NEGATIVE),
    EAST(1, 0, 0, Axis.X, AxisDirection.POSITIVE);

    private final Vec3i normal;
    private final Axis axis;
    private final AxisDirection axisDirection;

    Direction(int x, int y, int z, Axis axis, AxisDirection axisDirection) {
        this.normal = new Vec3i(x, y, z);
        this.axis = axis;
        this.axisDirection = axisDirection;
    }

    public int getStepX() { return this.normal.getX(); }
    public int getStepY() { return this.normal.getY(); }
    public int getStepZ() { return this.normal.getZ(); }
    public Vec3i getNormal() { return this.normal; }
    public Axis getAxis() { return this.axis; }
    public int get3DDataValue() { return ordinal(); }
    public static Direction from3DDataValue(int value) { return values()[Math.abs(value % 6)]; }
    public AxisDirection getAxisDirection() { return this.axisDirection; }

    public Direction getOpposite() {
        return fromAxisAndDirection(this.axis, this.axisDirection.opposite());
    }

    /** The horizontal direction a quarter turn clockwise seen from above. */
    public Direction getClockWise() {
        return switch (this) {
            case NORTH -> EAST;
            case EAST -> SOUTH;
            case SOUTH -> WEST;
            case WEST -> NORTH;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }

    public Direction getCounterClockWise() {
        return getClockWise().getOpposite();
    }

    public int get2DDataValue() {
        return switch (this) {
            case SOUTH -> 0;
            case WEST -> 1;
            case NORTH -> 2;
            case EAST -> 3;
            default -> -1;
        };
    }

    public static Direction from2DDataValue(int value) {
        // A negative value such as -1 maps here through floorMod to 3, giving EAST; Minecraft
        // takes the absolute value of the remainder, so -1 gives 1, WEST.
        return switch (Math.floorMod(value, 4)) {
            case 0 -> SOUTH;
            case 1 -> WEST;
            case 2 -> NORTH;
            default -> EAST;
        };
    }

    /** Degrees of yaw, south being 0 and west 90. */
    public float toYRot() {
        return (float) ((this.get2DDataValue() & 3) * 90);
    }

    public static Direction fromYRot(double yaw) {
        return from2DDataValue((int) Math.floor(yaw / 90.0 + 0.5));
    }

    public static Direction fromAxisAndDirection(Axis axis, AxisDirection direction) {
        return get(direction, axis);
    }

    public static Direction get(AxisDirection direction, Axis axis) {
        for (Direction d : values()) {
            if (d.axis == axis && d.axisDirection == direction) return d;
        }
        throw new IllegalArgumentException("No such direction: " + direction + " " + axis);
    }

    /** The direction closest to the vector. */
    public static Direction getNearest(double x, double y, double z) {
        Direction best = NORTH;
        // Because the best score starts below every dot product, a zero vector gives DOWN, the
        // first constant; Minecraft starts from the smallest positive float, so a zero vector
        // gives NORTH there.
        double bestDot = Double.NEGATIVE_INFINITY;
        for (Direction d : values()) {
            double dot = x * d.getStepX() + y * d.getStepY() + z * d.getStepZ();
            if (dot > bestDot) {
                bestDot = dot;
                best = d;
            }
        }
        return best;
    }

    /** All six directions, the one the entity looks along most first. */
    public static Direction[] orderedByNearest(@Nullable net.minecraft.world.entity.Entity entity) {
        // Sorting by dot product leaves ties, such as the four faces square to a look along an
        // axis, in enum order; Minecraft picks one direction per axis from the entity's yaw and
        // pitch, lists those three, then their opposites in reverse order.
        net.minecraft.world.phys.Vec3 look = entity == null ? new net.minecraft.world.phys.Vec3(0, -1, 0) : entity.getViewVector(1.0F);
        return java.util.Arrays.stream(values())
                .sorted(java.util.Comparator.comparingDouble(d -> -(look.x * d.getStepX() + look.y * d.getStepY() + look.z * d.getStepZ())))
                .toArray(Direction[]::new);
    }

    @Nullable
    public static Direction byName(@Nullable String name) {
        for (Direction d : values()) {
            if (d.getName().equals(name)) return d;
        }
        return null;
    }

    public String getName() {
        return name().toLowerCase(Locale.ROOT);
    }

    @Override
    public String getSerializedName() {
        return getName();
    }

    @Override
    public String toString() {
        return getName();
    }

    public static Stream<Direction> stream() {
        return Stream.of(values());
    }

    public enum Axis implements StringRepresentable {
        X, Y, Z;

        public boolean isVertical() { return this == Y; }
        public boolean isHorizontal() { return this != Y; }

        public int choose(int x, int y, int z) {
            return switch (this) {
                case X -> x;
                case Y -> y;
                case Z -> z;
            };
        }

        public double choose(double x, double y, double z) {
            return switch (this) {
                case X -> x;
                case Y -> y;
                case Z -> z;
            };
        }

        public String getName() {
            return name().toLowerCase(Locale.ROOT);
        }

        @Override
        public String getSerializedName() {
            return getName();
        }

        @Override
        public String toString() {
            return getName();
        }
    }

    public enum AxisDirection {
        POSITIVE(1), NEGATIVE(-1);

        private final int step;

        AxisDirection(int step) {
            this.step = step;
        }

        public int getStep() { return this.step; }

        public AxisDirection opposite() {
            return this == POSITIVE ? NEGATIVE : POSITIVE;
        }
    }

    public enum Plane implements Iterable<Direction> {
        HORIZONTAL(NORTH, EAST, SOUTH, WEST),
        VERTICAL(UP, DOWN);

        private final List<Direction> faces;

        Plane(Direction... faces) {
            this.faces = List.of(faces);
        }

        public boolean test(@Nullable Direction direction) {
            return direction != null && this.faces.contains(direction);
        }

        public Stream<Direction> stream() {
            return this.faces.stream();
        }

        @Override
        public Iterator<Direction> iterator() {
            return this.faces.iterator();
        }
    }
}
