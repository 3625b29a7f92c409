/*
 * Before the explosion's method_8350 runs, forwards the positions from method_8346 to
 * Overlays.explode. This happens only on a class_3218 level, taken from the shadowed field_9187,
 * and only when method_46667 is true.
 */
package dev.zalvenex.offgrid.mixin.world;

import dev.zalvenex.offgrid.world.Overlays;

import net.minecraft.class_1927;
import net.minecraft.class_1937;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Lets server-side explosions that affect blocks also affect the overlays at the exploded positions. */
@Mixin(class_1927.class)
public abstract class ExplosionMixin {
    @Shadow @Final private class_1937 field_9187;

    @Inject(method = "method_8350", at = @At("HEAD"))
    private void offgrid$explodeOverlays(boolean spawnParticles, CallbackInfo ci) {
        class_1927 explosion = (class_1927) (Object) this;
        // Client levels, and explosions for which method_46667 is false, skip the overlay pass
        // entirely and run vanilla as before.
        if (this.field_9187 instanceof class_3218 serverLevel && explosion.method_46667()) {
            Overlays.explode(serverLevel, explosion.method_8346());
        }
    }
}
