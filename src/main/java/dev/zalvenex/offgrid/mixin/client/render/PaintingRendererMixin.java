/*
 * Intercepts the painting render method at its start. Paintings that FlatPaintings reports as flat
 * are drawn by FlatPaintingRender and the rest of the method is cancelled, while every other
 * painting falls through to normal rendering.
 */
package dev.zalvenex.offgrid.mixin.client.render;

import dev.zalvenex.offgrid.client.FlatPaintingRender;
import dev.zalvenex.offgrid.world.FlatPaintings;

import net.minecraft.world.entity.decoration.Painting;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.PaintingRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Renders flat paintings through {@link FlatPaintingRender} instead of the vanilla renderer.
 */
@Mixin(PaintingRenderer.class)
public abstract class PaintingRendererMixin {

    @Inject(
            method = "render(Lnet/minecraft/world/entity/decoration/Painting;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
            at = @At("HEAD"),
            cancellable = true
    )
    private void offgrid$renderFlat(Painting painting, float yaw, float partialTicks, PoseStack poseStack,
                                    MultiBufferSource buffers, int light, CallbackInfo ci) {
        // yaw, partialTicks and light are not forwarded, so the flat path draws using only the
        // painting, poseStack and buffers.
        if (FlatPaintings.isFlat(painting)) {
            FlatPaintingRender.render(painting, poseStack, buffers);
            // Cancelling after the custom draw keeps the painting from also going through the
            // normal path.
            ci.cancel();
        }
    }
}
