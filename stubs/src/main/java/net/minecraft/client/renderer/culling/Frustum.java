// Stand-in for Minecraft's Frustum: the camera's view volume, from its view and projection matrices, for culling boxes.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

import org.joml.FrustumIntersection;
import org.joml.Matrix4f;

public class Frustum {
    private final FrustumIntersection intersection;
    private double camX;
    private double camY;
    private double camZ;

    public Frustum(Matrix4f frustum, Matrix4f projection) {
        this.intersection = new FrustumIntersection(new Matrix4f(projection).mul(frustum));
    }

    /** Puts the camera at a world position; boxes are tested relative to it. */
    public void prepare(double camX, double camY, double camZ) {
        this.camX = camX;
        this.camY = camY;
        this.camZ = camZ;
    }

    public boolean isVisible(AABB box) {
        return this.intersection.testAab((float) (box.minX - this.camX), (float) (box.minY - this.camY), (float) (box.minZ - this.camZ),
                (float) (box.maxX - this.camX), (float) (box.maxY - this.camY), (float) (box.maxZ - this.camZ));
    }
}
