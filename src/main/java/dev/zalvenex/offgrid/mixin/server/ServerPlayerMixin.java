/*
 * Intercepts class_3222.method_7311 at its head: when Interactions.openSign accepts the sign and
 * side for this player, the vanilla method is cancelled; otherwise the original opening runs
 * unchanged.
 */
package dev.zalvenex.offgrid.mixin.server;

import dev.zalvenex.offgrid.world.Interactions;

import net.minecraft.class_2625;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Opens overlay signs through the offgrid interactions instead of the vanilla path. */
@Mixin(class_3222.class)
public abstract class ServerPlayerMixin {

    @Inject(method = "method_7311", at = @At("HEAD"), cancellable = true)
    private void offgrid$openOverlaySign(class_2625 sign, boolean front, CallbackInfo ci) {
        // The cast through Object is needed because the mixin class itself is not declared as
        // class_3222.
        if (Interactions.openSign((class_3222) (Object) this, sign, front)) {
            ci.cancel();
        }
    }
}
