/*
 * Changes where Sable's plot save writes chunk attachments. For each call it chooses between the
 * tag Sable passes and the chunk's own tag, which is captured from save's locals.
 */
package dev.zalvenex.offgrid.mixin.compat.sable;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import dev.ryanhcode.sable.platform.SablePlotPlatform;
import dev.ryanhcode.sable.sublevel.plot.ServerLevelPlot;
import dev.zalvenex.offgrid.platform.condition.IfModPresent;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.core.RegistryAccess;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Writes a chunk's attachments into that chunk's own tag, when it holds sections and block
 * entities, instead of the tag Sable passes.
 */
@Pseudo
@IfModPresent("sable")
@Mixin(ServerLevelPlot.class)
public abstract class ServerLevelPlotMixin {

    @WrapOperation(
            method = "save",
            at = @At(value = "INVOKE", target = "Ldev/ryanhcode/sable/platform/SablePlotPlatform;writeChunkAttachments(Lnet/minecraft/nbt/CompoundTag;Lnet/minecraft/core/RegistryAccess;Lnet/minecraft/world/level/chunk/LevelChunk;)V")
    )
    private void offgrid$writeAttachmentsPerChunk(SablePlotPlatform instance, CompoundTag tag, RegistryAccess registries, LevelChunk chunk, Operation<Void> original, @Local(ordinal = 2) CompoundTag chunkTag) {
        // Both keys must be present: a chunkTag with sections but no block_entities still gets the
        // tag Sable passed. ordinal = 2 selects the third CompoundTag local in save.
        final boolean perChunk = chunkTag.contains("sections") && chunkTag.contains("block_entities");
        // Only the target tag changes; the instance, registries and chunk pass through unchanged.
        original.call(instance, perChunk ? chunkTag : tag, registries, chunk);
    }
}
