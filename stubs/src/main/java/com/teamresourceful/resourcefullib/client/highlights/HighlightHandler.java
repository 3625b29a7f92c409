// Stand-in for Resourceful Lib's HighlightHandler: draws the highlight of the block aimed at (the edges of its state's
// shape, in its own colour) in place of the game's outline, and says whether it drew one.
package com.teamresourceful.resourcefullib.client.highlights;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class HighlightHandler {
    private HighlightHandler() {
    }

    /**
     * This stub draws in white for any block with a shape; Resourceful Lib draws only for blocks a
     * resource pack gives a highlight and otherwise keeps the game's outline.
     */
    public static boolean onBlockHighlight(Vec3 camera, Entity cameraEntity, PoseStack stack, BlockPos pos, BlockState state, VertexConsumer consumer) {
        VoxelShape shape = state.getShape(cameraEntity.level(), pos, CollisionContext.of(cameraEntity));
        if (shape.isEmpty()) return false;
        PoseStack.Pose pose = stack.last();
        double x = pos.getX() - camera.x, y = pos.getY() - camera.y, z = pos.getZ() - camera.z;
        shape.forAllBoxes((minX, minY, minZ, maxX, maxY, maxZ) -> {
            for (int a = 0; a < 8; a++) {
                for (int bit = 1; bit < 8; bit <<= 1) {
                    if ((a & bit) != 0) continue;
                    int b = a | bit;
                    line(consumer, pose, (a & 1) == 0 ? minX : maxX, (a & 2) == 0 ? minY : maxY, (a & 4) == 0 ? minZ : maxZ, x, y, z);
                    line(consumer, pose, (b & 1) == 0 ? minX : maxX, (b & 2) == 0 ? minY : maxY, (b & 4) == 0 ? minZ : maxZ, x, y, z);
                }
            }
        });
        return true;
    }

    private static void line(VertexConsumer consumer, PoseStack.Pose pose, double cornerX, double cornerY, double cornerZ, double x, double y, double z) {
        consumer.addVertex(pose, (float) (cornerX + x), (float) (cornerY + y), (float) (cornerZ + z)).setColor(0xFFFFFFFF).setNormal(pose, 0.0F, 1.0F, 0.0F);
    }
}
