/*
 * At the end of PlayerList.placeNewPlayer, pushes the offgrid settings to the player argument, so
 * that player holds settings such as the any-face painting switch once the vanilla handling is
 * done.
 */
package dev.zalvenex.offgrid.mixin.server;

import com.llamalad7.mixinextras.sugar.Local;

import dev.zalvenex.offgrid.OffgridSettings;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Sends the offgrid settings to the player. */
@Mixin(PlayerList.class)
public abstract class PlayerListMixin {

    @Inject(method = "placeNewPlayer", at = @At("TAIL"))
    private void offgrid$sendSettings(CallbackInfo ci, @Local(argsOnly = true) ServerPlayer player) {
        OffgridSettings.sendTo(player);
    }
}
