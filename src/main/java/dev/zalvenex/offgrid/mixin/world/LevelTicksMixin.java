/*
 * At the head of schedule, offers each scheduled tick to OverlayTicker.reroute. When reroute
 * returns true, vanilla queuing is cancelled; otherwise the tick is queued normally.
 */
package dev.zalvenex.offgrid.mixin.world;

import dev.zalvenex.offgrid.world.OverlayTicker;

import net.minecraft.world.ticks.LevelTicks;
import net.minecraft.world.ticks.ScheduledTick;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Lets {@link OverlayTicker} reroute scheduled ticks instead of queuing them in the level. */
@Mixin(LevelTicks.class)
public abstract class LevelTicksMixin {
    @Inject(method = "schedule", at = @At("HEAD"), cancellable = true)
    private void offgrid$overlayTick(ScheduledTick<?> tick, CallbackInfo ci) {
        // The ticks container itself is passed along with the tick.
        if (OverlayTicker.reroute((LevelTicks) (Object) this, tick)) {
            ci.cancel();
        }
    }
}
