/*
 * At the head of method_39363, offers each scheduled tick to OverlayTicker.reroute. When reroute
 * returns true, vanilla queuing is cancelled; otherwise the tick is queued normally.
 */
package dev.zalvenex.offgrid.mixin.world;

import dev.zalvenex.offgrid.world.OverlayTicker;

import net.minecraft.class_6757;
import net.minecraft.class_6760;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Lets {@link OverlayTicker} reroute scheduled ticks instead of queuing them in the level. */
@Mixin(class_6757.class)
public abstract class LevelTicksMixin {
    @Inject(method = "method_39363", at = @At("HEAD"), cancellable = true)
    private void offgrid$overlayTick(class_6760<?> tick, CallbackInfo ci) {
        // The ticks container itself is passed along with the tick.
        if (OverlayTicker.reroute((class_6757) (Object) this, tick)) {
            ci.cancel();
        }
    }
}
