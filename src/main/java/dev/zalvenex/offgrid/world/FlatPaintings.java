/*
 * Computes the geometry of paintings lying on a floor or a ceiling: which way the painting's top
 * points, the sideways "right" direction that follows from its face and top, its size in blocks,
 * its bounding box against a block face and the block under each of its tiles. box and lightPos
 * both build on right(face, top), so a painting's box and its tile positions always share the same
 * axes.
 */
package dev.zalvenex.offgrid.world;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.Painting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Paintings hung flat on a floor or a ceiling.
 */
public final class FlatPaintings {
    public static final String FACE_KEY = "offgrid:face";
    public static final String TOP_KEY = "offgrid:top";

    // 0.5 - 1/32
    private static final double WALL_GAP = 0.46875;
    private static final double DEPTH = 0.0625;

    private FlatPaintings() {
    }

    // The top of a painting being placed: the player's horizontal
    // facing, reversed when the underside of a block was clicked.
    @Nullable
    public static Direction placingTop() {
        var context = SurfaceMounts.placingContext();
        if (context == null) {
            return null;
        }
        var facing = context.getHorizontalDirection();
        return context.getClickedFace() == Direction.DOWN
            ? facing.getOpposite()
            : facing;
    }

    /**
     * Any painting may be hung flat, whatever its current facing; isFlat below is the narrower
     * test.
     */
    public static boolean isFlatCandidate(Entity entity) {
        return entity instanceof Painting;
    }

    // A painting facing straight up or down.
    public static boolean isFlat(Entity entity) {
        if (!(entity instanceof Painting)) {
            return false;
        }
        var facing = entity.getDirection();
        // Only a facing on the vertical axis counts as flat, so a painting hung on a wall returns
        // false here.
        return facing != null && facing.getAxis().isVertical();
    }

    // A flat painting's top is read from its yaw.
    public static Direction top(Entity entity) {
        // The yaw is rounded to a horizontal direction, so a flat painting keeps its top in its
        // rotation rather than in its facing.
        return Direction.fromYRot(entity.getYRot());
    }

    public static Direction right(Direction face, Direction top) {
        // The rotation turns the other way on one of the two faces, so right is mirrored between
        // floor and ceiling, where the painting is seen from opposite sides.
        return face == Direction.UP ? top.getCounterClockWise() : top.getClockWise();
    }

    public static int width(Painting painting) {
        return painting.getVariant().value().width();
    }

    public static int height(Painting painting) {
        return painting.getVariant().value().height();
    }

    // The bounding box of a flat painting hung on the given face of a block.
    public static AABB box(BlockPos pos, Direction face, Direction top, int width, int height) {
        var right = right(face, top);
        // An even size has no middle tile, so the centre moves half a block: width 2 shifts 0.5
        // against right, while width 3 stays on the block centre.
        var widthOffset = width % 2 == 0
            ? 0.5D
            : 0.0D;
        var heightOffset = height % 2 == 0
            ? 0.5D
            : 0.0D;
        var x = pos.getX() + 0.5D
            - face.getStepX() * WALL_GAP
            - right.getStepX() * widthOffset
            + top.getStepX() * heightOffset;
        // Only the face moves the centre vertically: a face offset of +1 gives pos.y + 0.5 -
        // 0.46875 = pos.y + 0.03125, so the 0.0625-deep box spans pos.y to pos.y + 0.0625.
        var y = pos.getY() + 0.5D
            - face.getStepY() * WALL_GAP;
        var z = pos.getZ() + 0.5D
            - face.getStepZ() * WALL_GAP
            - right.getStepZ() * widthOffset
            + top.getStepZ() * heightOffset;
        // The width lies along right's axis and the height along the other horizontal axis, so a
        // right along z gives sizeX = height and sizeZ = width.
        var sizeX = right.getAxis() == Direction.Axis.X
            ? (double) width
            : height;
        var sizeZ = right.getAxis() == Direction.Axis.Z
            ? (double) width
            : height;
        return AABB.ofSize(new Vec3(x, y, z), sizeX, DEPTH, sizeZ);
    }

    // The block position of one tile of a flat painting, given by
    // its column and row on the painting.
    public static BlockPos lightPos(Entity painting, int width, int height, int column, int row) {
        var top = top(painting);
        var right = right(painting.getDirection(), top);
        // Offsets are measured in tiles from the painting's centre: for width 3, columns 0, 1 and
        // 2 give across -1, 0 and +1, and for width 2 they give -0.5 and +0.5.
        var across = column - width / 2.0D + 0.5D;
        var along = row - height / 2.0D + 0.5D;
        // The point is stepped from the entity's position along right and top, and the block
        // holding that point is returned, keeping the entity's own y.
        return BlockPos.containing(
            painting.getX() + right.getStepX() * across + top.getStepX() * along,
            painting.getY(),
            painting.getZ() + right.getStepZ() * across + top.getStepZ() * along
        );
    }
}
