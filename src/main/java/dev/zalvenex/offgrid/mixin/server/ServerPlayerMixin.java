/*
 * Intercepts ServerPlayer.openTextEdit at its head: when Interactions.openSign accepts the sign and
 * side for this player, the vanilla method is cancelled; otherwise the original opening runs
 * unchanged.
 */
package dev.zalvenex.offgrid.mixin.server;

import dev.zalvenex.offgrid.world.Interactions;

import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Opens overlay signs through the offgrid interactions instead of the vanilla path. */
@Mixin(ServerPlayer.class)
public abstract class ServerPlayerMixin {

    @Inject(method = "openTextEdit", at = @At("HEAD"), cancellable = true)
    private void offgrid$openOverlaySign(SignBlockEntity sign, boolean front, CallbackInfo ci) {
        // The cast through Object is needed because the mixin class itself is not declared as
        // ServerPlayer.
        if (Interactions.openSign((ServerPlayer) (Object) this, sign, front)) {
            ci.cancel();
        }
    }
}
