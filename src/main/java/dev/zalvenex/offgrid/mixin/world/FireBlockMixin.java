/*
 * At the head of method_10196, hands the fire block, level, position, first int argument and
 * random source to Overlays.burn, and then lets vanilla continue. The whole mixin is applied only
 * while the "forge" mod is absent, through IfModAbsent.
 */
package dev.zalvenex.offgrid.mixin.world;

import com.llamalad7.mixinextras.sugar.Local;

import dev.zalvenex.offgrid.platform.condition.IfModAbsent;
import dev.zalvenex.offgrid.world.Overlays;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2358;
import net.minecraft.class_5819;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Gives the overlays at a position fire tries to burn their own chance to burn (see {@link Overlays#burn}). */
@IfModAbsent("forge")
@Mixin(class_2358.class)
public abstract class FireBlockMixin {
    @Inject(method = "method_10196", at = @At("HEAD"))
    private void offgrid$burnOverlays(
            CallbackInfo ci,
            @Local(argsOnly = true) class_1937 level, @Local(argsOnly = true) class_2338 pos,
            @Local(argsOnly = true, ordinal = 0) int chance, @Local(argsOnly = true) class_5819 random) {
        // The cast is needed because the mixin class is not itself a class_2358 at compile time.
        Overlays.burn((class_2358) (Object) this, level, pos, chance, random);
    }
}
