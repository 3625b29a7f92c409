/*
 * Before the explosion's finalizeExplosion runs, forwards the positions from getToBlow to
 * Overlays.explode. This happens only on a ServerLevel level, taken from the shadowed level,
 * and only when interactsWithBlocks is true.
 */
package dev.zalvenex.offgrid.mixin.world;

import dev.zalvenex.offgrid.world.Overlays;

import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Lets server-side explosions that affect blocks also affect the overlays at the exploded positions. */
@Mixin(Explosion.class)
public abstract class ExplosionMixin {
    @Shadow @Final private Level level;

    @Inject(method = "finalizeExplosion", at = @At("HEAD"))
    private void offgrid$explodeOverlays(boolean spawnParticles, CallbackInfo ci) {
        Explosion explosion = (Explosion) (Object) this;
        // Client levels, and explosions for which interactsWithBlocks is false, skip the overlay pass
        // entirely and run vanilla as before.
        if (this.level instanceof ServerLevel serverLevel && explosion.interactsWithBlocks()) {
            Overlays.explode(serverLevel, explosion.getToBlow());
        }
    }
}
