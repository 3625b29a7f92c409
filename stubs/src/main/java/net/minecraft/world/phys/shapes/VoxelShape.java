// Stand-in for Minecraft's VoxelShape: a shape held as a list of disjoint boxes.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class VoxelShape {
    final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public boolean isEmpty() {
        return this.boxes.isEmpty();
    }

    /**
     * Gives the stored list, which List.copyOf made unmodifiable, while Minecraft builds a new
     * ArrayList on each call.
     */
    public List<AABB> toAabbs() {
        return this.boxes;
    }

    public void forAllBoxes(Shapes.DoubleLineConsumer consumer) {
        for (AABB box : this.boxes) {
            consumer.consume(box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ);
        }
    }

    public AABB bounds() {
        if (isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        AABB bounds = this.boxes.get(0);
        for (AABB box : this.boxes) bounds = bounds.minmax(box);
        return bounds;
    }

    public double min(Direction.Axis axis) {
        return isEmpty() ? Double.POSITIVE_INFINITY : bounds().min(axis);
    }

    public double max(Direction.Axis axis) {
        return isEmpty() ? Double.NEGATIVE_INFINITY : bounds().max(axis);
    }

    public VoxelShape move(double dx, double dy, double dz) {
        List<AABB> moved = new ArrayList<>(this.boxes.size());
        for (AABB box : this.boxes) moved.add(box.move(dx, dy, dz));
        return new VoxelShape(moved);
    }

    /**
     * Returns this shape unchanged, while Minecraft rebuilds the shape by joining its boxes.
     */
    public VoxelShape optimize() {
        return this;
    }

    /** The ray's first hit on this shape placed at the position, or null. */
    @Nullable
    public BlockHitResult clip(Vec3 start, Vec3 end, BlockPos pos) {
        if (isEmpty()) return null;
        Vec3 delta = end.subtract(start);
        if (delta.lengthSqr() < 1.0E-7) return null;
        Vec3 probe = start.add(delta.scale(0.001));
        for (AABB box : this.boxes) {
            if (box.move(pos).contains(probe)) {
                return new BlockHitResult(probe, Direction.getNearest(delta.x, delta.y, delta.z).getOpposite(), pos, true);
            }
        }
        return AABB.clip(this.boxes, start, end, pos);
    }

    @Override
    public String toString() {
        return "VoxelShape" + this.boxes;
    }
}
