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

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_853;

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
@Mixin(class_853.class)
public abstract class RenderChunkRegionMixin implements OffgridIndexHolder {

    @Shadow @Final protected class_1937 field_4490;

    @Override
    public @Nullable OffgridIndex offgrid$getIndex() {
        // The index is fetched from field_4490 on every call rather than cached, and it may be
        // null.
        return OffgridIndex.of(this.field_4490);
    }

    @Inject(method = "method_8320", at = @At("HEAD"), cancellable = true)
    private void offgrid$viewLoggedConnector(class_2338 pos, CallbackInfoReturnable<class_2680> cir) {
        // The cast through Object is needed because the mixin class is not itself a class_853 at
        // compile time. The region is passed so that Connections can read from it.
        class_2680 viewed = Connections.viewedAt((class_853) (Object) this, pos);
        if (viewed != null) {
            cir.setReturnValue(viewed);
        }
    }

    @Inject(method = "method_8321", at = @At("HEAD"), cancellable = true)
    private void offgrid$viewOverlayBlockEntity(class_2338 pos, CallbackInfoReturnable<class_2586> cir) {
        // Unlike the state hook, this lookup uses only the position and not the region.
        class_2586 entity = BlockEntities.viewedAt(pos);
        if (entity != null) {
            cir.setReturnValue(entity);
        }
    }
}
