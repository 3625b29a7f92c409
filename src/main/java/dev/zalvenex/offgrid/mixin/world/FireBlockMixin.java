/*
 * At the head of checkBurnOut, hands the fire block, level, position, first int argument and
 * random source to Overlays.burn, and then lets vanilla continue. The whole mixin is applied only
 * while the "forge" mod is absent, through IfModAbsent.
 */
package dev.zalvenex.offgrid.mixin.world;

import com.llamalad7.mixinextras.sugar.Local;

import dev.zalvenex.offgrid.platform.condition.IfModAbsent;
import dev.zalvenex.offgrid.world.Overlays;

import net.minecraft.world.level.Level;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.FireBlock;
import net.minecraft.util.RandomSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Gives the overlays at a position fire tries to burn their own chance to burn (see {@link Overlays#burn}). */
@IfModAbsent("forge")
@Mixin(FireBlock.class)
public abstract class FireBlockMixin {
    @Inject(method = "checkBurnOut", at = @At("HEAD"))
    private void offgrid$burnOverlays(
            CallbackInfo ci,
            @Local(argsOnly = true) Level level, @Local(argsOnly = true) BlockPos pos,
            @Local(argsOnly = true, ordinal = 0) int chance, @Local(argsOnly = true) RandomSource random) {
        // The cast is needed because the mixin class is not itself a FireBlock at compile time.
        Overlays.burn((FireBlock) (Object) this, level, pos, chance, random);
    }
}
