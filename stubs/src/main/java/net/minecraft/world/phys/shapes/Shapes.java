// Stand-in for Minecraft's Shapes: makes shapes and joins them exactly, over the grid of both shapes' box edges.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import net.minecraft.world.phys.AABB;

public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));

    private Shapes() {
    }

    public static VoxelShape empty() {
        return EMPTY;
    }

    public static VoxelShape block() {
        return BLOCK;
    }

    public static VoxelShape box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        if (minX > maxX || minY > maxY || minZ > maxZ) throw new IllegalArgumentException("The min values need to be smaller or equals to the max values");
        return create(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /**
     * A full unit cube gives a new shape here, while Minecraft returns the shared block() shape,
     * so a check with == against block() only matches in Minecraft.
     */
    public static VoxelShape create(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        if (maxX - minX < 1.0E-7 || maxY - minY < 1.0E-7 || maxZ - minZ < 1.0E-7) return EMPTY;
        return new VoxelShape(List.of(new AABB(minX, minY, minZ, maxX, maxY, maxZ)));
    }

    public static VoxelShape create(AABB box) {
        return create(box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ);
    }

    public static VoxelShape or(VoxelShape first, VoxelShape second) {
        return join(first, second, BooleanOp.OR);
    }

    public static VoxelShape or(VoxelShape first, VoxelShape... others) {
        VoxelShape result = first;
        for (VoxelShape other : others) result = or(result, other);
        return result;
    }

    public static boolean joinIsNotEmpty(VoxelShape first, VoxelShape second, BooleanOp op) {
        return !join(first, second, op).isEmpty();
    }

    /** Splits space at every box edge of both shapes, keeps the cells the operation accepts, and merges them back into boxes. */
    public static VoxelShape join(VoxelShape first, VoxelShape second, BooleanOp op) {
        if (op.apply(false, false)) throw new IllegalArgumentException("Operation that keeps empty space is not allowed");
        double[] xs = edges(first, second, 0), ys = edges(first, second, 1), zs = edges(first, second, 2);
        int nx = xs.length - 1, ny = ys.length - 1, nz = zs.length - 1;
        if (nx <= 0 || ny <= 0 || nz <= 0) return EMPTY;
        boolean[][][] filled = new boolean[nx][ny][nz];
        for (int x = 0; x < nx; x++) {
            for (int y = 0; y < ny; y++) {
                for (int z = 0; z < nz; z++) {
                    double cx = (xs[x] + xs[x + 1]) / 2, cy = (ys[y] + ys[y + 1]) / 2, cz = (zs[z] + zs[z + 1]) / 2;
                    filled[x][y][z] = op.apply(inside(first, cx, cy, cz), inside(second, cx, cy, cz));
                }
            }
        }
        List<AABB> boxes = new ArrayList<>();
        for (int x = 0; x < nx; x++) {
            for (int y = 0; y < ny; y++) {
                for (int z = 0; z < nz; z++) {
                    if (!filled[x][y][z]) continue;
                    int x2 = x, y2 = y, z2 = z;
                    while (z2 + 1 < nz && filled[x][y][z2 + 1]) z2++;
                    while (y2 + 1 < ny && all(filled, x, x, y2 + 1, y2 + 1, z, z2)) y2++;
                    while (x2 + 1 < nx && all(filled, x2 + 1, x2 + 1, y, y2, z, z2)) x2++;
                    for (int i = x; i <= x2; i++) for (int j = y; j <= y2; j++) for (int k = z; k <= z2; k++) filled[i][j][k] = false;
                    boxes.add(new AABB(xs[x], ys[y], zs[z], xs[x2 + 1], ys[y2 + 1], zs[z2 + 1]));
                }
            }
        }
        return boxes.isEmpty() ? EMPTY : new VoxelShape(boxes);
    }

    private static boolean all(boolean[][][] filled, int x1, int x2, int y1, int y2, int z1, int z2) {
        for (int i = x1; i <= x2; i++) for (int j = y1; j <= y2; j++) for (int k = z1; k <= z2; k++) if (!filled[i][j][k]) return false;
        return true;
    }

    private static boolean inside(VoxelShape shape, double x, double y, double z) {
        for (AABB box : shape.boxes) {
            if (box.contains(x, y, z)) return true;
        }
        return false;
    }

    private static double[] edges(VoxelShape first, VoxelShape second, int axis) {
        TreeSet<Double> edges = new TreeSet<>();
        for (VoxelShape shape : new VoxelShape[] {first, second}) {
            for (AABB box : shape.boxes) {
                edges.add(axis == 0 ? box.minX : axis == 1 ? box.minY : box.minZ);
                edges.add(axis == 0 ? box.maxX : axis == 1 ? box.maxY : box.maxZ);
            }
        }
        return edges.stream().mapToDouble(Double::doubleValue).toArray();
    }

    public interface DoubleLineConsumer {
        void consume(double minX, double minY, double minZ, double maxX, double maxY, double maxZ);
    }
}
