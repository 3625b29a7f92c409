// Stand-in for Minecraft's ItemFrameRenderer: draws a frame as the board its box holds, its front and back.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.phys.AABB;

public class ItemFrameRenderer<T extends ItemFrame> extends EntityRenderer<T> {
    private static final ResourceLocation TEXTURE = ResourceLocation.withDefaultNamespace("textures/block/item_frame.png");

    @Override
    public void render(T entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Minecraft's renderer draws the frame's block model, skipped for an invisible frame, plus
        // the held item or map; this stub draws only the box's front and back with one texture.
        AABB box = entity.getBoundingBox().move(entity.position().reverse());
        double[] min = {box.minX, box.minY, box.minZ};
        double[] max = {box.maxX, box.maxY, box.maxZ};
        Direction facing = entity.getDirection();
        int normal = facing.getAxis().ordinal();
        int u = (normal + 1) % 3;
        int v = (normal + 2) % 3;
        VertexConsumer consumer = buffer.getBuffer(RenderType.entitySolid(TEXTURE));
        PoseStack.Pose pose = poseStack.last();
        for (Direction side : new Direction[] {facing, facing.getOpposite()}) {
            float[] at = new float[3];
            at[normal] = (float) (side.getAxisDirection() == Direction.AxisDirection.POSITIVE ? max[normal] : min[normal]);
            for (int corner = 0; corner < 4; corner++) {
                at[u] = (float) (corner == 1 || corner == 2 ? max[u] : min[u]);
                at[v] = (float) (corner >= 2 ? max[v] : min[v]);
                consumer.addVertex(pose, at[0], at[1], at[2]).setColor(-1).setUv(corner == 1 || corner == 2 ? 1 : 0, corner >= 2 ? 1 : 0)
                        .setOverlay(OverlayTexture.NO_OVERLAY).setLight(packedLight).setNormal(pose, side.getStepX(), side.getStepY(), side.getStepZ());
            }
        }
    }
}
