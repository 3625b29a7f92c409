/*
 * Lets SurfaceMounts decide whether an item frame survives, in place of vanilla's check.
 */
package dev.zalvenex.offgrid.mixin.entity;

import dev.zalvenex.offgrid.world.SurfaceMounts;

import net.minecraft.class_1533;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1533.class)
public abstract class ItemFrameMixin {

    @Shadow
    private boolean field_22476;

    @Inject(method = "method_6888", at = @At("HEAD"), cancellable = true)
    private void offgrid$surviveOnSurface(CallbackInfoReturnable<Boolean> cir) {
        // When field_22476 is set, SurfaceMounts is not asked and vanilla's check decides.
        if (this.field_22476) return;
		Boolean survives = SurfaceMounts.survivesOverride((class_1533) (Object) this);
		if (survives != null) {
			cir.setReturnValue(survives);
		}
    }
}
