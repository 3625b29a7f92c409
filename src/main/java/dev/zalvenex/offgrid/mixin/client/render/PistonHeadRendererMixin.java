/*
 * Wraps the moving-block render call in render. When the piston's MovingBlockData carries two
 * halves, each half is drawn on its own, and a half marked stationary is drawn at the piston's
 * position with the motion cancelled out. In every other case the call runs unchanged. Afterwards,
 * overlays from the data's assembled cell are drawn for the moved state, using the entities the
 * piston holds for rendering.
 */
package dev.zalvenex.offgrid.mixin.client.render;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import dev.zalvenex.offgrid.client.AssembledOverlayRender;
import dev.zalvenex.offgrid.slab.MixedSlabBlock;
import dev.zalvenex.offgrid.world.AssembledCell;
import dev.zalvenex.offgrid.world.MovingBlockData;
import dev.zalvenex.offgrid.world.MovingBlockDataHolder;

import net.minecraft.world.level.Level;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.piston.PistonMovingBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.blockentity.PistonHeadRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Renders the two halves of a moving mixed slab and the overlays carried with a moving block.
 */
@Mixin(PistonHeadRenderer.class)
public abstract class PistonHeadRendererMixin {

    @WrapOperation(
            method = "render(Lnet/minecraft/world/level/block/piston/PistonMovingBlockEntity;FLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;II)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/renderer/blockentity/PistonHeadRenderer;renderBlock(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;Lnet/minecraft/world/level/Level;ZI)V"
            )
    )
    private void offgrid$renderMixedSlab(
            PistonHeadRenderer renderer,
            BlockPos pos,
            BlockState state,
            PoseStack poseStack,
            MultiBufferSource buffers,
            Level level,
            boolean extended,
            int pistonAge,
            Operation<Void> original,
            @Local(argsOnly = true) PistonMovingBlockEntity piston,
            @Local(argsOnly = true) float partialTick
    ) {
        // The cast relies on every PistonMovingBlockEntity being a MovingBlockDataHolder. data is null when no
        // extra information travels with the move, and then both branches below fall back to plain
        // behaviour.
        MovingBlockData data = ((MovingBlockDataHolder) piston).offgrid$getMovingBlockData();

        // The halves are split when the moving state is a MixedSlabBlock or when one half stays
        // behind. For example, with stationary set to FIRST, the first half is drawn at the
        // piston's position and the second half moves with the block.
        if (data != null && data.hasHalves()
                && (state.getBlock() instanceof MixedSlabBlock
                    || data.stationary() != MovingBlockData.Stationary.NONE)) {
            offgrid$renderHalf(renderer, pos, data.first(), data.stationary() == MovingBlockData.Stationary.FIRST, poseStack, buffers, level, extended, pistonAge, original, piston, partialTick);
            offgrid$renderHalf(renderer, pos, data.second(), data.stationary() == MovingBlockData.Stationary.SECOND, poseStack, buffers, level, extended, pistonAge, original, piston, partialTick);
        } else {
            original.call(renderer, pos, state, poseStack, buffers, level, extended, pistonAge);
        }

        // Overlays are drawn only for the call whose state equals piston.getMovedState(), so any
        // other wrapped call in the same render does not draw them again.
        if (data != null && data.cell() != null && state == piston.getMovedState()) {
            // Light is sampled once at pos and shared by every carried overlay.
            int light = LevelRenderer.getLightColor(level, pos);
            for (AssembledCell.AssembledOverlay carried : data.cell().overlays()) {
                AssembledOverlayRender.render(level, pos, state, carried,
                        ((MovingBlockDataHolder) piston).offgrid$getRenderedEntities(),
                        poseStack, buffers, light, partialTick);
            }
        }
    }

    /**
     * A moving half goes straight through the original call at pos. A stationary half is drawn
     * relative to the piston's own position instead.
     */
    private static void offgrid$renderHalf(
            PistonHeadRenderer renderer,
            BlockPos pos,
            BlockState half,
            boolean stationary,
            PoseStack poseStack,
            MultiBufferSource buffers,
            Level level,
            boolean extended,
            int pistonAge,
            Operation<Void> original,
            PistonMovingBlockEntity piston,
            float partialTick
    ) {
        if (!stationary) {
            original.call(renderer, pos, half, poseStack, buffers, level, extended, pistonAge);
            return;
        }

        // A stationary half is drawn at the piston's own position with the movement offset undone.
        poseStack.pushPose();
        // Each axis is translated by the negated value the piston reports for this partialTick. If
        // that value is 0.4 on x, the half is shifted by -0.4, which cancels the motion.
        poseStack.translate(
                -piston.getXOff(partialTick),
                -piston.getYOff(partialTick),
                -piston.getZOff(partialTick)
        );
        // Passing piston.getBlockPos() instead of pos makes the lookups for this half use the
        // same position it is drawn at.
        original.call(renderer, piston.getBlockPos(), half, poseStack, buffers, level, extended, pistonAge);
        // Restoring the pose here keeps the cancelling translation away from the next half and
        // from the overlays.
        poseStack.popPose();
    }
}
