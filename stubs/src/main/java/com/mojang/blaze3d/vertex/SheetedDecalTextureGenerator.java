// Stand-in for Minecraft's SheetedDecalTextureGenerator: forwards vertices with texture coordinates taken from their
// block-space position, so a decal such as the breaking cracks lies across whatever faces it is drawn on.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public class SheetedDecalTextureGenerator implements VertexConsumer {
    private final VertexConsumer delegate;
    private final Matrix4f cameraInversePose;
    private final Matrix3f normalInversePose;
    private final float textureScale;
    private final Vector3f position = new Vector3f();

    public SheetedDecalTextureGenerator(VertexConsumer delegate, PoseStack.Pose pose, float textureScale) {
        this.delegate = delegate;
        this.cameraInversePose = new Matrix4f(pose.pose()).invert();
        this.normalInversePose = new Matrix3f(pose.normal()).invert();
        this.textureScale = textureScale;
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        this.position.set(x, y, z);
        this.delegate.addVertex(x, y, z);
        return this;
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        this.delegate.setColor(-1);
        return this;
    }

    /** The given coordinates are dropped: the decal's own come with the normal. */
    @Override
    public VertexConsumer setUv(float u, float v) {
        return this;
    }

    @Override
    public VertexConsumer setUv1(int u, int v) {
        this.delegate.setUv1(u, v);
        return this;
    }

    @Override
    public VertexConsumer setUv2(int u, int v) {
        this.delegate.setUv2(u, v);
        return this;
    }

    /** Projects the vertex, back in block space, onto the plane the normal faces most. */
    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        this.delegate.setNormal(x, y, z);
        Vector3f normal = this.normalInversePose.transform(x, y, z, new Vector3f());
        Vector3f local = this.cameraInversePose.transformPosition(this.position, new Vector3f());
        float ax = Math.abs(normal.x());
        float ay = Math.abs(normal.y());
        float az = Math.abs(normal.z());
        float u;
        float v;
        if (ay >= ax && ay >= az) {
            u = local.x();
            v = normal.y() > 0.0F ? local.z() : -local.z();
        } else if (ax >= az) {
            u = normal.x() > 0.0F ? -local.z() : local.z();
            v = -local.y();
        } else {
            u = normal.z() > 0.0F ? local.x() : -local.x();
            v = -local.y();
        }
        this.delegate.setUv(u * this.textureScale, v * this.textureScale);
        return this;
    }
}
