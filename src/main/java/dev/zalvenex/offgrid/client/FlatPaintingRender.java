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

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.world.entity.decoration.Painting;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.Direction;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.PaintingTextureManager;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.LevelRenderer;
import com.mojang.math.Axis;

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
     * when facing is UP. Pitch is +90 in that case and -90 otherwise, so the two surfaces
     * tip in opposite directions. Example: a direction with Y rotation 90 gives a yaw of 180 - 90
     * = 90.
     */
    public static void rotate(PoseStack poseStack, Direction facing, Direction top) {
        boolean floor = facing == Direction.UP;
        float yaw = 180.0F - (floor ? top.getOpposite() : top).toYRot();
        float pitch = floor ? 90.0F : -90.0F;
        poseStack.mulPose(Axis.YP.rotationDegrees(yaw));
        poseStack.mulPose(Axis.XP.rotationDegrees(pitch));
    }

    public static void render(Painting painting, PoseStack poseStack, MultiBufferSource bufferSource) {
        PaintingTextureManager manager = Minecraft.getInstance().getPaintingTextures();
        TextureAtlasSprite back = manager.getBackSprite();
        TextureAtlasSprite front = manager.get(painting.getVariant().value());
        // Both sprites go through one buffer whose render type comes from the back sprite's
        // texture, so the front sprite is drawn from that same texture.
        VertexConsumer buffer = bufferSource.getBuffer(RenderType.entitySolid(back.atlasLocation()));

        int width = FlatPaintings.width(painting);
        int height = FlatPaintings.height(painting);

        // Pushed before rotating and popped after the loop so the rotation doesn't carry over into
        // later rendering.
        poseStack.pushPose();
        rotate(poseStack, painting.getDirection(), FlatPaintings.top(painting));

        PoseStack.Pose pose = poseStack.last();

        // Centres the painting on the origin: a painting 3 cells wide spans x from -1.5 to 1.5.
        float left = -width * UNIT / 2.0F;
        float bottom = -height * UNIT / 2.0F;

        float backU0 = back.getU0();
        float backU1 = back.getU1();
        float backV0 = back.getV0();
        float backV1 = back.getV1();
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
                int light = LevelRenderer.getLightColor(painting.level(), FlatPaintings.lightPos(painting, width, height, column, row));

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

        poseStack.popPose();
    }

    /**
     * Converts a 0–1 fraction of the sprite into an atlas U coordinate; v does the same for V.
     */
    private static float u(TextureAtlasSprite sprite, float fraction) {
        return sprite.getU(fraction);
    }

    private static float v(TextureAtlasSprite sprite, float fraction) {
        return sprite.getV(fraction);
    }

    /**
     * Position and normal are both transformed by the pose. Colour -1 is opaque white, so the
     * texture is not tinted. The overlay is the fixed OverlayTexture value, and light is the cell's
     * packed value.
     */
    private static void vertex(PoseStack.Pose pose, VertexConsumer buffer, float x, float y, float u, float v, float z, int nx, int ny, int nz, int light) {
        buffer.addVertex(pose, x, y, z)
                .setColor(-1)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(pose, nx, ny, nz);
    }
}
