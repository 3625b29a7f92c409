/*
 * Injects at the head of getBlockEntityRenderData with remapping off, and returns early only when
 * BlockEntities.viewedAt finds something at pos; a null from viewedAt lets the original lookup
 * run. It runs at priority 1100 rather than the default 1000.
 */
package dev.zalvenex.offgrid.fabric.mixin;

import dev.zalvenex.offgrid.world.BlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.client.renderer.chunk.RenderChunkRegion;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Returns a viewed block entity's render data from {@code getBlockEntityRenderData} when one
 * is viewed at the queried position.
 */
@Mixin(value = RenderChunkRegion.class, priority = 1100)
public abstract class RenderChunkRegionMixin {

    @Inject(method = "getBlockEntityRenderData", at = @At("HEAD"), cancellable = true, remap = false)
    private void offgrid$viewOverlayRenderData(BlockPos pos, CallbackInfoReturnable<Object> cir) {
        BlockEntity viewed = BlockEntities.viewedAt(pos);
        if (viewed != null) cir.setReturnValue(viewed.getRenderData());
    }
}
