/*
 * Wraps the block-entity render call inside method_23079 so that a block entity with an offset
 * from Offsets is drawn shifted by that offset. Offsets.suppress stops the wrapped renderer from
 * applying offsets a second time. Block entities with no level, or with no offset, go through the
 * untouched call.
 */
package dev.zalvenex.offgrid.mixin.client.render;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.zalvenex.offgrid.world.Offsets;

import net.minecraft.class_243;
import net.minecraft.class_2586;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_824;
import net.minecraft.class_827;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Renders a block entity translated by its offset, with further offsetting
 * suppressed while the renderer runs.
 */
@Mixin(class_824.class)
public abstract class BlockEntityRenderDispatcherMixin {

    @WrapOperation(
            method = "method_23079",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_827;method_3569(Lnet/minecraft/class_2586;FLnet/minecraft/class_4587;Lnet/minecraft/class_4597;II)V"
            )
    )
    private static <T extends class_2586> void offgrid$offsetBlockEntity(
            class_827<T> instance,
            T blockEntity,
            float partialTick,
            class_4587 poseStack,
            class_4597 buffers,
            int light,
            int overlay,
            Operation<Void> original
    ) {
        // A block entity with no level skips the Offsets.of lookup so that no null level is passed
        // to it, and the null result then takes the plain path.
        class_243 offset = blockEntity.method_10997() == null
                ? null
                : Offsets.of(blockEntity.method_10997(), blockEntity.method_11016(), blockEntity.method_11010());

        if (offset == null) {
            original.call(instance, blockEntity, partialTick, poseStack, buffers, light, overlay);
            return;
        }

        // method_22903 and method_22909 bracket the translation on poseStack, so the offset
        // applies only to this call. The closing call has to come after the suppressed render has
        // finished.
        poseStack.method_22903();
        poseStack.method_22904(offset.field_1352, offset.field_1351, offset.field_1350);
        // Suppression lasts only while the wrapped call runs, so lookups made during this render
        // do not add the offset again.
        Offsets.suppress(() -> original.call(instance, blockEntity, partialTick, poseStack, buffers, light, overlay));
        poseStack.method_22909();
    }
}
