/*
 * Wraps each chunk removal that LevelPlot.onRemove makes so OffgridEvents.onChunkUnload runs for
 * that chunk first.
 */
package dev.zalvenex.offgrid.mixin.compat.sable;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import dev.zalvenex.offgrid.platform.condition.IfModPresent;
import dev.zalvenex.offgrid.world.OffgridEvents;

import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

/** Untracks a chunk's cells when Sable removes its holder from a plot. */
@Pseudo
@IfModPresent("sable")
@Mixin(LevelPlot.class)
public abstract class LevelPlotMixin {

    @WrapOperation(method = "onRemove", at = @At(value = "INVOKE", target = "Ldev/ryanhcode/sable/sublevel/plot/LevelPlot;onRemoveChunkHolder(Lnet/minecraft/world/level/chunk/LevelChunk;)V"))
    private void offgrid$untrackChunk(LevelPlot plot, LevelChunk chunk, Operation<Void> original) {
        // Runs before the original call, so offgrid sees the chunk before Sable's
        // onRemoveChunkHolder does anything with it; the level is taken from the chunk itself.
        OffgridEvents.onChunkUnload(chunk.getLevel(), chunk);
        original.call(plot, chunk);
    }
}
