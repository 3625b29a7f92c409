// Stand-in for Minecraft's PaintingRenderer: draws a painting on a wall as a thin board: its picture in front, one
// cell per block, each lit at its own block, and the back sprite behind.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.PaintingTextureManager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.decoration.Painting;
import net.minecraft.world.entity.decoration.PaintingVariant;

public class PaintingRenderer extends EntityRenderer<Painting> {
    private static final float DEPTH = 0.03125F;

    @Override
    public void render(Painting entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        poseStack.pushPose();
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - entityYaw));
        PaintingVariant variant = entity.getVariant().value();
        PaintingTextureManager textures = Minecraft.getInstance().getPaintingTextures();
        TextureAtlasSprite front = textures.get(variant);
        TextureAtlasSprite back = textures.getBackSprite();
        VertexConsumer consumer = buffer.getBuffer(RenderType.entitySolid(back.atlasLocation()));
        renderPainting(poseStack, consumer, entity, variant.width(), variant.height(), front, back);
        poseStack.popPose();
    }

    private void renderPainting(PoseStack poseStack, VertexConsumer consumer, Painting painting, int width, int height, TextureAtlasSprite front, TextureAtlasSprite back) {
        PoseStack.Pose pose = poseStack.last();
        float left = -width / 2.0F;
        float bottom = -height / 2.0F;
        Direction facing = painting.getDirection();
        Direction right = facing.getCounterClockWise();
        BlockPos origin = painting.blockPosition();
        // Minecraft's renderer also draws the board's four thin edges, textured with strips of the
        // back sprite; this stub draws only each cell's front and back faces.
        for (int column = 0; column < width; column++) {
            for (int row = 0; row < height; row++) {
                float x0 = left + column;
                float x1 = x0 + 1.0F;
                float y0 = bottom + row;
                float y1 = y0 + 1.0F;
                int light = LevelRenderer.getLightColor(painting.level(), origin.relative(right, column - (width - 1) / 2).above(row - (height - 1) / 2));
                float u0 = front.getU((float) (width - column) / width);
                float u1 = front.getU((float) (width - column - 1) / width);
                float v0 = front.getV((float) (height - row) / height);
                float v1 = front.getV((float) (height - row - 1) / height);
                vertex(pose, consumer, x1, y0, -DEPTH, u1, v0, 0, 0, -1, light);
                vertex(pose, consumer, x0, y0, -DEPTH, u0, v0, 0, 0, -1, light);
                vertex(pose, consumer, x0, y1, -DEPTH, u0, v1, 0, 0, -1, light);
                vertex(pose, consumer, x1, y1, -DEPTH, u1, v1, 0, 0, -1, light);
                vertex(pose, consumer, x1, y1, DEPTH, back.getU0(), back.getV0(), 0, 0, 1, light);
                vertex(pose, consumer, x0, y1, DEPTH, back.getU1(), back.getV0(), 0, 0, 1, light);
                vertex(pose, consumer, x0, y0, DEPTH, back.getU1(), back.getV1(), 0, 0, 1, light);
                vertex(pose, consumer, x1, y0, DEPTH, back.getU0(), back.getV1(), 0, 0, 1, light);
            }
        }
    }

    private static void vertex(PoseStack.Pose pose, VertexConsumer consumer, float x, float y, float z, float u, float v, int normalX, int normalY, int normalZ, int light) {
        consumer.addVertex(pose, x, y, z).setColor(-1).setUv(u, v).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(pose, normalX, normalY, normalZ);
    }
}
