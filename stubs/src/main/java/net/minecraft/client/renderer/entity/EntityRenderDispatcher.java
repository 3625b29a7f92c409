// Stand-in for Minecraft's EntityRenderDispatcher: the renderer of each entity type the stand-ins draw (paintings and
// item frames; other entities are not drawn), which it runs posed at the entity's place and lit at its block.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

import org.jetbrains.annotations.Nullable;

public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = Map.of(EntityType.PAINTING, new PaintingRenderer(),
            EntityType.ITEM_FRAME, new ItemFrameRenderer<>(), EntityType.GLOW_ITEM_FRAME, new ItemFrameRenderer<>());

    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        return (EntityRenderer<? super T>) this.renderers.get(entity.getType());
    }

    public <E extends Entity> int getPackedLightCoords(E entity, float partialTicks) {
        return LevelRenderer.getLightColor(entity.level(), entity.blockPosition());
    }

    public <E extends Entity> void render(E entity, double x, double y, double z, float rotationYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        EntityRenderer<? super E> renderer = getRenderer(entity);
        if (renderer == null) return;
        poseStack.pushPose();
        poseStack.translate(x, y, z);
        renderer.render(entity, rotationYaw, partialTicks, poseStack, buffer, packedLight);
        poseStack.popPose();
    }
}
