/*
 * Replaces Resourceful Lib's block highlight with an overlay's highlight when OverlayOutline
 * targets an overlay at the highlighted position. The hook calls onBlockHighlight again, this time
 * with the overlay's state and the overlay offset applied to the stack, inside an OverlayContext
 * for that overlay. The HIGHLIGHTING scope marks that inner call, so it does not redirect again.
 */
package dev.zalvenex.offgrid.mixin.compat.resourcefullib;

import com.teamresourceful.resourcefullib.client.highlights.HighlightHandler;

import dev.zalvenex.offgrid.client.OverlayOutline;
import dev.zalvenex.offgrid.platform.condition.IfModPresent;
import dev.zalvenex.offgrid.world.Blocklogging;
import dev.zalvenex.offgrid.world.Overlay;
import dev.zalvenex.offgrid.world.OverlayContext;
import dev.zalvenex.offgrid.world.Scope;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.level.block.state.BlockState;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@IfModPresent("resourcefullib")
@Mixin(value = HighlightHandler.class, priority = 900)
public abstract class HighlightHandlerMixin {

    @Inject(method = "onBlockHighlight", at = @At("HEAD"), cancellable = true, remap = false)
    private static void offgrid$overlayHighlight(
            final Vec3 cameraPos, final Entity cameraEntity,
            final PoseStack stack, final BlockPos pos, final BlockState state,
            final VertexConsumer consumer,
            final CallbackInfoReturnable<Boolean> cir
    ) {
        // Inside the inner call the scope is set, so the hook returns at once and Resourceful Lib
        // handles the overlay state as a plain block.
        if (Scope.get(Scope.HIGHLIGHTING)) return;
        final Level level = cameraEntity.level();
        final Overlay overlay = OverlayOutline.target(level, pos);
        if (overlay == null) return;
        // When Blocklogging.at finds something for this overlay, the highlight is cancelled and
        // reported as not drawn.
        if (Blocklogging.at(level, pos, overlay) != null) { cir.setReturnValue(false); return; }
        final Vec3 offset = overlay.getOffset();
        // pushPose and popPose bracket the inner call, so the offset given to
        // translate only applies to that call.
        stack.pushPose();
        stack.translate(offset.x, offset.y, offset.z);
        final boolean drawn = Scope.with(Scope.HIGHLIGHTING, true, () -> OverlayContext.call(level, pos, overlay,
                () -> HighlightHandler.onBlockHighlight(cameraPos, cameraEntity, stack, pos, overlay.getState(), consumer)));
        stack.popPose();
        // The inner call's result becomes the return value, which also cancels the original
        // highlight.
        cir.setReturnValue(drawn);
    }
}
