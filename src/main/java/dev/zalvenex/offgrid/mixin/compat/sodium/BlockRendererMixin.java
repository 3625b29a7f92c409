/*
 * Renders blocks through Sodium's block renderer when the Sodium mod is present. A block state is
 * treated as offset when vanilla's hasOffsetFunction check says so or when Overlays.canOffset accepts
 * it.
 */
package dev.zalvenex.offgrid.mixin.compat.sodium;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;

import dev.zalvenex.offgrid.platform.condition.IfModPresent;
import dev.zalvenex.offgrid.world.Overlays;

import net.caffeinemc.mods.sodium.client.render.chunk.compile.pipeline.BlockRenderer;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

@Pseudo
@Mixin(BlockRenderer.class)
@IfModPresent("sodium")
public class BlockRendererMixin {
	@ModifyExpressionValue(method = "renderModel", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/block/state/BlockState;hasOffsetFunction()Z"))
	private boolean offgrid$offsetBlocks(boolean original, @Local(argsOnly = true) BlockState state) {
		// The vanilla answer is kept, so this can only turn the check on and never turns it off.
		return original || Overlays.canOffset(state);
	}
}
