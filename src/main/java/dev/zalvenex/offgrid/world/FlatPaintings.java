/*
 * Computes the geometry of paintings lying on a floor or a ceiling: which way the painting's top
 * points, the sideways "right" direction that follows from its face and top, its size in blocks,
 * its bounding box against a block face and the block under each of its tiles. box and lightPos
 * both build on right(face, top), so a painting's box and its tile positions always share the same
 * axes.
 */
package dev.zalvenex.offgrid.world;

import net.minecraft.class_1297;
import net.minecraft.class_1534;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;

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
    public static class_2350 placingTop() {
        var context = SurfaceMounts.placingContext();
        if (context == null) {
            return null;
        }
        var facing = context.method_8042();
        return context.method_8038() == class_2350.field_11033
            ? facing.method_10153()
            : facing;
    }

    /**
     * Any painting may be hung flat, whatever its current facing; isFlat below is the narrower
     * test.
     */
    public static boolean isFlatCandidate(class_1297 entity) {
        return entity instanceof class_1534;
    }

    // A painting facing straight up or down.
    public static boolean isFlat(class_1297 entity) {
        if (!(entity instanceof class_1534)) {
            return false;
        }
        var facing = entity.method_5735();
        // Only a facing on the vertical axis counts as flat, so a painting hung on a wall returns
        // false here.
        return facing != null && facing.method_10166().method_10178();
    }

    // A flat painting's top is read from its yaw.
    public static class_2350 top(class_1297 entity) {
        // The yaw is rounded to a horizontal direction, so a flat painting keeps its top in its
        // rotation rather than in its facing.
        return class_2350.method_10150(entity.method_36454());
    }

    public static class_2350 right(class_2350 face, class_2350 top) {
        // The rotation turns the other way on one of the two faces, so right is mirrored between
        // floor and ceiling, where the painting is seen from opposite sides.
        return face == class_2350.field_11036 ? top.method_10160() : top.method_10170();
    }

    public static int width(class_1534 painting) {
        return painting.method_43404().comp_349().comp_2670();
    }

    public static int height(class_1534 painting) {
        return painting.method_43404().comp_349().comp_2671();
    }

    // The bounding box of a flat painting hung on the given face of a block.
    public static class_238 box(class_2338 pos, class_2350 face, class_2350 top, int width, int height) {
        var right = right(face, top);
        // An even size has no middle tile, so the centre moves half a block: width 2 shifts 0.5
        // against right, while width 3 stays on the block centre.
        var widthOffset = width % 2 == 0
            ? 0.5D
            : 0.0D;
        var heightOffset = height % 2 == 0
            ? 0.5D
            : 0.0D;
        var x = pos.method_10263() + 0.5D
            - face.method_10148() * WALL_GAP
            - right.method_10148() * widthOffset
            + top.method_10148() * heightOffset;
        // Only the face moves the centre vertically: a face offset of +1 gives pos.y + 0.5 -
        // 0.46875 = pos.y + 0.03125, so the 0.0625-deep box spans pos.y to pos.y + 0.0625.
        var y = pos.method_10264() + 0.5D
            - face.method_10164() * WALL_GAP;
        var z = pos.method_10260() + 0.5D
            - face.method_10165() * WALL_GAP
            - right.method_10165() * widthOffset
            + top.method_10165() * heightOffset;
        // The width lies along right's axis and the height along the other horizontal axis, so a
        // right along z gives sizeX = height and sizeZ = width.
        var sizeX = right.method_10166() == class_2350.class_2351.field_11048
            ? (double) width
            : height;
        var sizeZ = right.method_10166() == class_2350.class_2351.field_11051
            ? (double) width
            : height;
        return class_238.method_30048(new class_243(x, y, z), sizeX, DEPTH, sizeZ);
    }

    // The block position of one tile of a flat painting, given by
    // its column and row on the painting.
    public static class_2338 lightPos(class_1297 painting, int width, int height, int column, int row) {
        var top = top(painting);
        var right = right(painting.method_5735(), top);
        // Offsets are measured in tiles from the painting's centre: for width 3, columns 0, 1 and
        // 2 give across -1, 0 and +1, and for width 2 they give -0.5 and +0.5.
        var across = column - width / 2.0D + 0.5D;
        var along = row - height / 2.0D + 0.5D;
        // The point is stepped from the entity's position along right and top, and the block
        // holding that point is returned, keeping the entity's own y.
        return class_2338.method_49637(
            painting.method_23317() + right.method_10148() * across + top.method_10148() * along,
            painting.method_23318(),
            painting.method_23321() + right.method_10165() * across + top.method_10165() * along
        );
    }
}
