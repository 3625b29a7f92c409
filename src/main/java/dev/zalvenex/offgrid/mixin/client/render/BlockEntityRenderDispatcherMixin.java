/*
 * Wraps the block-entity render call inside setupAndRender so that a block entity with an offset
 * from Offsets is drawn shifted by that offset. Offsets.suppress stops the wrapped renderer from
 * applying offsets a second time. Block entities with no level, or with no offset, go through the
 * untouched call.
 */
package dev.zalvenex.offgrid.mixin.client.render;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.zalvenex.offgrid.world.Offsets;

import net.minecraft.world.phys.Vec3;
import net.minecraft.world.level.block.entity.BlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Renders a block entity translated by its offset, with further offsetting
 * suppressed while the renderer runs.
 */
@Mixin(BlockEntityRenderDispatcher.class)
public abstract class BlockEntityRenderDispatcherMixin {

    @WrapOperation(
            method = "setupAndRender",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/renderer/blockentity/BlockEntityRenderer;render(Lnet/minecraft/world/level/block/entity/BlockEntity;FLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;II)V"
            )
    )
    private static <T extends BlockEntity> void offgrid$offsetBlockEntity(
            BlockEntityRenderer<T> instance,
            T blockEntity,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource buffers,
            int light,
            int overlay,
            Operation<Void> original
    ) {
        // A block entity with no level skips the Offsets.of lookup so that no null level is passed
        // to it, and the null result then takes the plain path.
        Vec3 offset = blockEntity.getLevel() == null
                ? null
                : Offsets.of(blockEntity.getLevel(), blockEntity.getBlockPos(), blockEntity.getBlockState());

        if (offset == null) {
            original.call(instance, blockEntity, partialTick, poseStack, buffers, light, overlay);
            return;
        }

        // pushPose and popPose bracket the translation on poseStack, so the offset
        // applies only to this call. The closing call has to come after the suppressed render has
        // finished.
        poseStack.pushPose();
        poseStack.translate(offset.x, offset.y, offset.z);
        // Suppression lasts only while the wrapped call runs, so lookups made during this render
        // do not add the offset again.
        Offsets.suppress(() -> original.call(instance, blockEntity, partialTick, poseStack, buffers, light, overlay));
        poseStack.popPose();
    }
}
