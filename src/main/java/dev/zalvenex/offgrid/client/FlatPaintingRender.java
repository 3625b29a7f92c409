/*
 * Draws a painting laid flat against a floor or ceiling as a thin slab made of 1-by-1 cells.
 * render pushes the pose, turns it with rotate so the painting's local X/Y plane lies along the
 * surface, then emits six quads for every cell: the front with that cell's slice of the painting
 * sprite, the back, and four edges cut from the back sprite. Each cell samples its own light, and
 * vertex writes one complete vertex. The pose is popped at the end, so the caller's stack is left
 * as it was.
 */
package dev.zalvenex.offgrid.client;

import dev.zalvenex.offgrid.world.FlatPaintings;

import net.minecraft.class_1058;
import net.minecraft.class_1534;
import net.minecraft.class_1535;
import net.minecraft.class_1921;
import net.minecraft.class_2350;
import net.minecraft.class_310;
import net.minecraft.class_4044;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_761;
import net.minecraft.class_7833;

public final class FlatPaintingRender {
    /**
     * Side length of one cell in model units; width and height in cells are multiplied by it.
     */
    private static final float UNIT = 1.0F;
    /**
     * Half the slab thickness: front vertices sit at -DEPTH and back vertices at +DEPTH, so the
     * painting is 2 × 0.03125 = 0.0625 thick.
     */
    private static final float DEPTH = 0.03125F;
    /**
     * Fraction of the back sprite used as the narrow strip on the edge faces.
     */
    private static final float EDGE = 0.0625F;

    private FlatPaintingRender() {}

    /**
     * Yaw is 180 minus the Y rotation of the top direction, which is first flipped to its opposite
     * when facing is field_11036. Pitch is +90 in that case and -90 otherwise, so the two surfaces
     * tip in opposite directions. Example: a direction with Y rotation 90 gives a yaw of 180 - 90
     * = 90.
     */
    public static void rotate(class_4587 poseStack, class_2350 facing, class_2350 top) {
        boolean floor = facing == class_2350.field_11036;
        float yaw = 180.0F - (floor ? top.method_10153() : top).method_10144();
        float pitch = floor ? 90.0F : -90.0F;
        poseStack.method_22907(class_7833.field_40716.rotationDegrees(yaw));
        poseStack.method_22907(class_7833.field_40714.rotationDegrees(pitch));
    }

    public static void render(class_1534 painting, class_4587 poseStack, class_4597 bufferSource) {
        class_4044 manager = class_310.method_1551().method_18321();
        class_1058 back = manager.method_18342();
        class_1058 front = manager.method_18345((class_1535) painting.method_43404().comp_349());
        // Both sprites go through one buffer whose render type comes from the back sprite's
        // texture, so the front sprite is drawn from that same texture.
        class_4588 buffer = bufferSource.getBuffer(class_1921.method_23572(back.method_45852()));

        int width = FlatPaintings.width(painting);
        int height = FlatPaintings.height(painting);

        // Pushed before rotating and popped after the loop so the rotation doesn't carry over into
        // later rendering.
        poseStack.method_22903();
        rotate(poseStack, painting.method_5735(), FlatPaintings.top(painting));

        class_4587.class_4665 pose = poseStack.method_23760();

        // Centres the painting on the origin: a painting 3 cells wide spans x from -1.5 to 1.5.
        float left = -width * UNIT / 2.0F;
        float bottom = -height * UNIT / 2.0F;

        float backU0 = back.method_4594();
        float backU1 = back.method_4577();
        float backV0 = back.method_4593();
        float backV1 = back.method_4575();
        float edgeV = v(back, EDGE);
        float edgeU = u(back, EDGE);

        for (int column = 0; column < width; column++) {
            for (int row = 0; row < height; row++) {
                float x1 = left + (column + 1) * UNIT;
                float x0 = left + column * UNIT;
                float y1 = bottom + (row + 1) * UNIT;
                float y0 = bottom + row * UNIT;

                // Light is sampled per cell, at the position FlatPaintings.lightPos picks for this
                // column and row, so the cells of a large painting can each be lit differently.
                int light = class_761.method_23794(painting.method_37908(), FlatPaintings.lightPos(painting, width, height, column, row));

                // Front UVs run backwards across the sprite. With width 2, column 0 takes U
                // fractions 1 to 0.5 and column 1 takes 0.5 to 0. Rows do the same in V, so row 0
                // maps to the sprite's far V end.
                float frontU0 = u(front, (float) (width - column) / width);
                float frontU1 = u(front, (float) (width - (column + 1)) / width);
                float frontV0 = v(front, (float) (height - row) / height);
                float frontV1 = v(front, (float) (height - (row + 1)) / height);

                // Front face at -DEPTH with normal -Z, listed x1y0, x0y0, x0y1, x1y1. The back
                // face below lists the same corners in the reverse order at +DEPTH and stretches
                // the whole back sprite over every cell.
                vertex(pose, buffer, x1, y0, frontU1, frontV0, -DEPTH, 0, 0, -1, light);
                vertex(pose, buffer, x0, y0, frontU0, frontV0, -DEPTH, 0, 0, -1, light);
                vertex(pose, buffer, x0, y1, frontU0, frontV1, -DEPTH, 0, 0, -1, light);
                vertex(pose, buffer, x1, y1, frontU1, frontV1, -DEPTH, 0, 0, -1, light);

                vertex(pose, buffer, x1, y1, backU1, backV0, DEPTH, 0, 0, 1, light);
                vertex(pose, buffer, x0, y1, backU0, backV0, DEPTH, 0, 0, 1, light);
                vertex(pose, buffer, x0, y0, backU0, backV1, DEPTH, 0, 0, 1, light);
                vertex(pose, buffer, x1, y0, backU1, backV1, DEPTH, 0, 0, 1, light);

                // The four edge faces join the front and back depths of this cell. Top and bottom
                // take V up to edgeV, and the sides take U up to edgeU, giving an EDGE-wide strip
                // of the back sprite. Each cell draws all four edges, including those it shares
                // with neighbouring cells.
                vertex(pose, buffer, x1, y1, backU0, backV0, -DEPTH, 0, 1, 0, light);
                vertex(pose, buffer, x0, y1, backU1, backV0, -DEPTH, 0, 1, 0, light);
                vertex(pose, buffer, x0, y1, backU1, edgeV, DEPTH, 0, 1, 0, light);
                vertex(pose, buffer, x1, y1, backU0, edgeV, DEPTH, 0, 1, 0, light);

                vertex(pose, buffer, x1, y0, backU0, backV0, DEPTH, 0, -1, 0, light);
                vertex(pose, buffer, x0, y0, backU1, backV0, DEPTH, 0, -1, 0, light);
                vertex(pose, buffer, x0, y0, backU1, edgeV, -DEPTH, 0, -1, 0, light);
                vertex(pose, buffer, x1, y0, backU0, edgeV, -DEPTH, 0, -1, 0, light);

                vertex(pose, buffer, x1, y1, edgeU, backV0, DEPTH, -1, 0, 0, light);
                vertex(pose, buffer, x1, y0, edgeU, backV1, DEPTH, -1, 0, 0, light);
                vertex(pose, buffer, x1, y0, backU0, backV1, -DEPTH, -1, 0, 0, light);
                vertex(pose, buffer, x1, y1, backU0, backV0, -DEPTH, -1, 0, 0, light);

                vertex(pose, buffer, x0, y1, edgeU, backV0, -DEPTH, 1, 0, 0, light);
                vertex(pose, buffer, x0, y0, edgeU, backV1, -DEPTH, 1, 0, 0, light);
                vertex(pose, buffer, x0, y0, backU0, backV1, DEPTH, 1, 0, 0, light);
                vertex(pose, buffer, x0, y1, backU0, backV0, DEPTH, 1, 0, 0, light);
            }
        }

        poseStack.method_22909();
    }

    /**
     * Converts a 0–1 fraction of the sprite into an atlas U coordinate; v does the same for V.
     */
    private static float u(class_1058 sprite, float fraction) {
        return sprite.method_4580(fraction);
    }

    private static float v(class_1058 sprite, float fraction) {
        return sprite.method_4570(fraction);
    }

    /**
     * Position and normal are both transformed by the pose. Colour -1 is opaque white, so the
     * texture is not tinted. The overlay is the fixed class_4608 value, and light is the cell's
     * packed value.
     */
    private static void vertex(class_4587.class_4665 pose, class_4588 buffer, float x, float y, float u, float v, float z, int nx, int ny, int nz, int light) {
        buffer.method_56824(pose, x, y, z)
                .method_39415(-1)
                .method_22913(u, v)
                .method_22922(class_4608.field_21444)
                .method_60803(light)
                .method_60831(pose, nx, ny, nz);
    }
}
