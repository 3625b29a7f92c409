/*
 * At the end of class_3324.method_14570, pushes the offgrid settings to the player argument, so
 * that player holds settings such as the any-face painting switch once the vanilla handling is
 * done.
 */
package dev.zalvenex.offgrid.mixin.server;

import com.llamalad7.mixinextras.sugar.Local;

import dev.zalvenex.offgrid.OffgridSettings;

import net.minecraft.class_3222;
import net.minecraft.class_3324;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Sends the offgrid settings to the player. */
@Mixin(class_3324.class)
public abstract class PlayerListMixin {

    @Inject(method = "method_14570", at = @At("TAIL"))
    private void offgrid$sendSettings(CallbackInfo ci, @Local(argsOnly = true) class_3222 player) {
        OffgridSettings.sendTo(player);
    }
}
