/*
 * Wraps the moving-block render call in method_3576. When the piston's MovingBlockData carries two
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

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2669;
import net.minecraft.class_2680;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_761;
import net.minecraft.class_835;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Renders the two halves of a moving mixed slab and the overlays carried with a moving block.
 */
@Mixin(class_835.class)
public abstract class PistonHeadRendererMixin {

    @WrapOperation(
            method = "method_3576(Lnet/minecraft/class_2669;FLnet/minecraft/class_4587;Lnet/minecraft/class_4597;II)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_835;method_3575(Lnet/minecraft/class_2338;Lnet/minecraft/class_2680;Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;Lnet/minecraft/class_1937;ZI)V"
            )
    )
    private void offgrid$renderMixedSlab(
            class_835 renderer,
            class_2338 pos,
            class_2680 state,
            class_4587 poseStack,
            class_4597 buffers,
            class_1937 level,
            boolean extended,
            int pistonAge,
            Operation<Void> original,
            @Local(argsOnly = true) class_2669 piston,
            @Local(argsOnly = true) float partialTick
    ) {
        // The cast relies on every class_2669 being a MovingBlockDataHolder. data is null when no
        // extra information travels with the move, and then both branches below fall back to plain
        // behaviour.
        MovingBlockData data = ((MovingBlockDataHolder) piston).offgrid$getMovingBlockData();

        // The halves are split when the moving state is a MixedSlabBlock or when one half stays
        // behind. For example, with stationary set to FIRST, the first half is drawn at the
        // piston's position and the second half moves with the block.
        if (data != null && data.hasHalves()
                && (state.method_26204() instanceof MixedSlabBlock
                    || data.stationary() != MovingBlockData.Stationary.NONE)) {
            offgrid$renderHalf(renderer, pos, data.first(), data.stationary() == MovingBlockData.Stationary.FIRST, poseStack, buffers, level, extended, pistonAge, original, piston, partialTick);
            offgrid$renderHalf(renderer, pos, data.second(), data.stationary() == MovingBlockData.Stationary.SECOND, poseStack, buffers, level, extended, pistonAge, original, piston, partialTick);
        } else {
            original.call(renderer, pos, state, poseStack, buffers, level, extended, pistonAge);
        }

        // Overlays are drawn only for the call whose state equals piston.method_11495(), so any
        // other wrapped call in the same render does not draw them again.
        if (data != null && data.cell() != null && state == piston.method_11495()) {
            // Light is sampled once at pos and shared by every carried overlay.
            int light = class_761.method_23794(level, pos);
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
            class_835 renderer,
            class_2338 pos,
            class_2680 half,
            boolean stationary,
            class_4587 poseStack,
            class_4597 buffers,
            class_1937 level,
            boolean extended,
            int pistonAge,
            Operation<Void> original,
            class_2669 piston,
            float partialTick
    ) {
        if (!stationary) {
            original.call(renderer, pos, half, poseStack, buffers, level, extended, pistonAge);
            return;
        }

        // A stationary half is drawn at the piston's own position with the movement offset undone.
        poseStack.method_22903();
        // Each axis is translated by the negated value the piston reports for this partialTick. If
        // that value is 0.4 on x, the half is shifted by -0.4, which cancels the motion.
        poseStack.method_46416(
                -piston.method_11494(partialTick),
                -piston.method_11511(partialTick),
                -piston.method_11507(partialTick)
        );
        // Passing piston.method_11016() instead of pos makes the lookups for this half use the
        // same position it is drawn at.
        original.call(renderer, piston.method_11016(), half, poseStack, buffers, level, extended, pistonAge);
        // Restoring the pose here keeps the cancelling translation away from the next half and
        // from the overlays.
        poseStack.method_22909();
    }
}
