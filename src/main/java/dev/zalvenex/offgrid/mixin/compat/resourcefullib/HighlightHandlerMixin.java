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

import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_4587;
import net.minecraft.class_4588;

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
            final class_243 cameraPos, final class_1297 cameraEntity,
            final class_4587 stack, final class_2338 pos, final class_2680 state,
            final class_4588 consumer,
            final CallbackInfoReturnable<Boolean> cir
    ) {
        // Inside the inner call the scope is set, so the hook returns at once and Resourceful Lib
        // handles the overlay state as a plain block.
        if (Scope.get(Scope.HIGHLIGHTING)) return;
        final class_1937 level = cameraEntity.method_37908();
        final Overlay overlay = OverlayOutline.target(level, pos);
        if (overlay == null) return;
        // When Blocklogging.at finds something for this overlay, the highlight is cancelled and
        // reported as not drawn.
        if (Blocklogging.at(level, pos, overlay) != null) { cir.setReturnValue(false); return; }
        final class_243 offset = overlay.getOffset();
        // method_22903 and method_22909 bracket the inner call, so the offset given to
        // method_22904 only applies to that call.
        stack.method_22903();
        stack.method_22904(offset.field_1352, offset.field_1351, offset.field_1350);
        final boolean drawn = Scope.with(Scope.HIGHLIGHTING, true, () -> OverlayContext.call(level, pos, overlay,
                () -> HighlightHandler.onBlockHighlight(cameraPos, cameraEntity, stack, pos, overlay.getState(), consumer)));
        stack.method_22909();
        // The inner call's result becomes the return value, which also cancels the original
        // highlight.
        cir.setReturnValue(drawn);
    }
}
