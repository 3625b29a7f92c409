/*
 * When an overlay outline exists at the targeted position, it replaces the shape the level
 * renderer outlines for that block.
 */
package dev.zalvenex.offgrid.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.zalvenex.offgrid.client.OverlayOutline;

import net.minecraft.class_1922;
import net.minecraft.class_2338;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3726;
import net.minecraft.class_761;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_761.class)
public abstract class LevelRendererMixin {
    /**
     * OverlayOutline.shape is checked first. A non-null shape is returned as-is and the block
     * state's own shape is never computed, while null falls back to that shape with the unchanged
     * arguments. The overlay lookup uses only level and pos, so state and context never affect the
     * overlay shape.
     */
    @WrapOperation(method = "method_22712",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/class_2680;method_26172(Lnet/minecraft/class_1922;"
                            + "Lnet/minecraft/class_2338;Lnet/minecraft/class_3726;)Lnet/minecraft/class_265;"))
    private class_265 offgrid$overlayOutline(final class_2680 state, final class_1922 level,
                                             final class_2338 pos, final class_3726 context,
                                             final Operation<class_265> original) {
        final class_265 overlay = OverlayOutline.shape(level, pos);
        return overlay == null ? original.call(state, level, pos, context) : overlay;
    }
}
