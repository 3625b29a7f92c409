/*
 * Makes the render chunk region an OffgridIndexHolder by forwarding to its level's index. It also
 * takes over two lookups at their start: block state reads return the connector state Connections
 * sees at that position, and block entity reads return an overlay block entity from BlockEntities.
 * When either helper returns null, the region's own lookup runs as usual.
 */
package dev.zalvenex.offgrid.mixin.client.render;

import dev.zalvenex.offgrid.world.BlockEntities;
import dev.zalvenex.offgrid.world.Connections;
import dev.zalvenex.offgrid.world.OffgridIndex;
import dev.zalvenex.offgrid.world.OffgridIndexHolder;

import net.minecraft.world.level.Level;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.client.renderer.chunk.RenderChunkRegion;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Exposes the offgrid index of the region's level and lets viewed connector states
 * and overlay block entities take the place of the region's own lookups.
 */
@Mixin(RenderChunkRegion.class)
public abstract class RenderChunkRegionMixin implements OffgridIndexHolder {

    @Shadow @Final protected Level level;

    @Override
    public @Nullable OffgridIndex offgrid$getIndex() {
        // The index is fetched from level on every call rather than cached, and it may be
        // null.
        return OffgridIndex.of(this.level);
    }

    @Inject(method = "getBlockState", at = @At("HEAD"), cancellable = true)
    private void offgrid$viewLoggedConnector(BlockPos pos, CallbackInfoReturnable<BlockState> cir) {
        // The cast through Object is needed because the mixin class is not itself a RenderChunkRegion at
        // compile time. The region is passed so that Connections can read from it.
        BlockState viewed = Connections.viewedAt((RenderChunkRegion) (Object) this, pos);
        if (viewed != null) {
            cir.setReturnValue(viewed);
        }
    }

    @Inject(method = "getBlockEntity", at = @At("HEAD"), cancellable = true)
    private void offgrid$viewOverlayBlockEntity(BlockPos pos, CallbackInfoReturnable<BlockEntity> cir) {
        // Unlike the state hook, this lookup uses only the position and not the region.
        BlockEntity entity = BlockEntities.viewedAt(pos);
        if (entity != null) {
            cir.setReturnValue(entity);
        }
    }
}
