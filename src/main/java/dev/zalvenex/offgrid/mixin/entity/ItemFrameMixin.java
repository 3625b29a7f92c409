/*
 * Lets SurfaceMounts decide whether an item frame survives, in place of vanilla's check.
 */
package dev.zalvenex.offgrid.mixin.entity;

import dev.zalvenex.offgrid.world.SurfaceMounts;

import net.minecraft.world.entity.decoration.ItemFrame;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ItemFrame.class)
public abstract class ItemFrameMixin {

    @Shadow
    private boolean fixed;

    @Inject(method = "survives", at = @At("HEAD"), cancellable = true)
    private void offgrid$surviveOnSurface(CallbackInfoReturnable<Boolean> cir) {
        // When fixed is set, SurfaceMounts is not asked and vanilla's check decides.
        if (this.fixed) return;
		Boolean survives = SurfaceMounts.survivesOverride((ItemFrame) (Object) this);
		if (survives != null) {
			cir.setReturnValue(survives);
		}
    }
}
