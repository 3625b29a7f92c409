/*
 * Lets a leash knot survive when its block position holds an overlay tagged field_16584, even if
 * vanilla's check fails.
 */
package dev.zalvenex.offgrid.mixin.entity;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import dev.zalvenex.offgrid.world.Cells;
import dev.zalvenex.offgrid.world.Overlay;

import net.minecraft.class_1532;
import net.minecraft.class_3481;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_1532.class)
public abstract class LeashFenceKnotEntityMixin {
    @ModifyReturnValue(method = "method_6888", at = @At("RETURN"))
    private boolean offgrid$survivesOnOverlayFence(boolean original) {
        // A vanilla pass is kept, so overlays can only add survival and never remove it.
        if (original) {
            return true;
        }
        class_1532 self = (class_1532) (Object) this;
        for (Overlay overlay : Cells.overlays(self.method_37908(), self.method_59940())) {
            // The first overlay whose state has the tag is enough.
            if (overlay.getState().method_26164(class_3481.field_16584)) {
                return true;
            }
        }
        return false;
    }
}
