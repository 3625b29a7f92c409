// Stand-in for Minecraft's VertexConsumer: takes vertices one attribute at a time, and whole baked quads.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.core.Direction;

import org.joml.Vector3f;

public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);

    VertexConsumer setColor(int red, int green, int blue, int alpha);

    VertexConsumer setUv(float u, float v);

    /** The overlay coordinates. */
    VertexConsumer setUv1(int u, int v);

    /** The light coordinates. */
    VertexConsumer setUv2(int u, int v);

    VertexConsumer setNormal(float x, float y, float z);

    default VertexConsumer setColor(int argb) {
        return setColor(argb >> 16 & 0xFF, argb >> 8 & 0xFF, argb & 0xFF, argb >>> 24);
    }

    default VertexConsumer setColor(float red, float green, float blue, float alpha) {
        return setColor((int) (red * 255.0F), (int) (green * 255.0F), (int) (blue * 255.0F), (int) (alpha * 255.0F));
    }

    default VertexConsumer setOverlay(int packedOverlay) {
        return setUv1(packedOverlay & 0xFFFF, packedOverlay >> 16 & 0xFFFF);
    }

    default VertexConsumer setLight(int packedLight) {
        return setUv2(packedLight & 0xFFFF, packedLight >> 16 & 0xFFFF);
    }

    default VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
        Vector3f position = pose.pose().transformPosition(x, y, z, new Vector3f());
        return addVertex(position.x(), position.y(), position.z());
    }

    default VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
        Vector3f normal = pose.transformNormal(x, y, z, new Vector3f());
        return setNormal(normal.x(), normal.y(), normal.z());
    }

    /** Writes the quad's four vertices moved by the pose, its colours scaled by the given ones. */
    default void putBulkData(PoseStack.Pose pose, BakedQuad quad, float red, float green, float blue, float alpha, int packedLight, int packedOverlay) {
        int[] vertices = quad.getVertices();
        int stride = vertices.length / 4;
        Direction direction = quad.getDirection();
        for (int vertex = 0; vertex < 4; vertex++) {
            int offset = vertex * stride;
            int color = vertices[offset + 3];
            addVertex(pose, Float.intBitsToFloat(vertices[offset]), Float.intBitsToFloat(vertices[offset + 1]), Float.intBitsToFloat(vertices[offset + 2]));
            // The colour here is the quad's stored per-vertex colour scaled by the given factors.
            // Minecraft's putBulkData with these arguments does not read the stored colour; it
            // writes each factor times 255 as the vertex colour.
            setColor((int) ((color & 0xFF) * red), (int) ((color >> 8 & 0xFF) * green), (int) ((color >> 16 & 0xFF) * blue), (int) ((color >>> 24) * alpha));
            setUv(Float.intBitsToFloat(vertices[offset + 4]), Float.intBitsToFloat(vertices[offset + 5]));
            setOverlay(packedOverlay);
            setLight(packedLight);
            setNormal(pose, direction.getStepX(), direction.getStepY(), direction.getStepZ());
        }
    }
}
