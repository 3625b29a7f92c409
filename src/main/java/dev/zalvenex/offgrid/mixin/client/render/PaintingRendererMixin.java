/*
 * Intercepts the painting render method at its start. Paintings that FlatPaintings reports as flat
 * are drawn by FlatPaintingRender and the rest of the method is cancelled, while every other
 * painting falls through to normal rendering.
 */
package dev.zalvenex.offgrid.mixin.client.render;

import dev.zalvenex.offgrid.client.FlatPaintingRender;
import dev.zalvenex.offgrid.world.FlatPaintings;

import net.minecraft.class_1534;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_928;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Renders flat paintings through {@link FlatPaintingRender} instead of the vanilla renderer.
 */
@Mixin(class_928.class)
public abstract class PaintingRendererMixin {

    @Inject(
            method = "method_4075(Lnet/minecraft/class_1534;FFLnet/minecraft/class_4587;Lnet/minecraft/class_4597;I)V",
            at = @At("HEAD"),
            cancellable = true
    )
    private void offgrid$renderFlat(class_1534 painting, float yaw, float partialTicks, class_4587 poseStack,
                                    class_4597 buffers, int light, CallbackInfo ci) {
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
