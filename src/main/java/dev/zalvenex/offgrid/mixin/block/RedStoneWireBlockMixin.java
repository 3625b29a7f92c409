/*
 * Post-processes method_10477's side connection result so that offgrid signal sources found
 * through Signals and Offsets count as connection targets. Every other result passes through
 * untouched.
 */
package dev.zalvenex.offgrid.mixin.block;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import dev.zalvenex.offgrid.world.Offsets;
import dev.zalvenex.offgrid.world.Signals;

import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2457;
import net.minecraft.class_2773;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_2457.class)
public abstract class RedStoneWireBlockMixin {
    // Wire with no connection on a side connects to a neighbour holding an overlay or relocated source.
    @ModifyReturnValue(method = "method_10477(Lnet/minecraft/class_1922;Lnet/minecraft/class_2338;Lnet/minecraft/class_2350;)Lnet/minecraft/class_2773;", at = @At("RETURN"))
    private class_2773 offgrid$connectToOverlays(class_2773 original, class_1922 level, class_2338 pos, net.minecraft.class_2350 face) {
        // Only a field_12687 result from a class_1937 getter is considered. Any other result or
        // getter type returns unchanged.
        if (original != class_2773.field_12687 || !(level instanceof class_1937 real)) return original;

        class_2338 neighbour = pos.method_10093(face);
        // Either check being true turns field_12687 into field_12689. A neighbour that is neither
        // a source nor a relocated source host keeps field_12687.
        return Signals.hasSource(real, neighbour) || Offsets.hostsRelocatedSource(real, neighbour)
                ? class_2773.field_12689 : original;
    }
}
