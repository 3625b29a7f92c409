// Stand-in for Create's ContraptionMatrices: the matrices a contraption is drawn with.
package com.simibubi.create.content.contraptions.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.content.contraptions.AbstractContraptionEntity;

import org.joml.Matrix4f;

public class ContraptionMatrices {
    private final PoseStack modelViewProjection = new PoseStack();
    private final Matrix4f world = new Matrix4f();

    /**
     * Moves only by the entity's position, with no turn and no partial ticks, where Create also
     * applies the entity's own transforms.
     */
    public void setup(PoseStack viewProjection, AbstractContraptionEntity entity) {
        this.modelViewProjection.clear();
        this.modelViewProjection.last().pose().set(viewProjection.last().pose());
        this.modelViewProjection.translate(entity.getX(), entity.getY(), entity.getZ());
        this.world.identity().translate((float) entity.getX(), (float) entity.getY(), (float) entity.getZ());
    }

    public PoseStack getModelViewProjection() {
        return this.modelViewProjection;
    }

    public Matrix4f getWorld() {
        return this.world;
    }
}
