/*
 * Lets a leash knot survive when its block position holds an overlay tagged FENCES, even if
 * vanilla's check fails.
 */
package dev.zalvenex.offgrid.mixin.entity;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import dev.zalvenex.offgrid.world.Cells;
import dev.zalvenex.offgrid.world.Overlay;

import net.minecraft.world.entity.decoration.LeashFenceKnotEntity;
import net.minecraft.tags.BlockTags;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(LeashFenceKnotEntity.class)
public abstract class LeashFenceKnotEntityMixin {
    @ModifyReturnValue(method = "survives", at = @At("RETURN"))
    private boolean offgrid$survivesOnOverlayFence(boolean original) {
        // A vanilla pass is kept, so overlays can only add survival and never remove it.
        if (original) {
            return true;
        }
        LeashFenceKnotEntity self = (LeashFenceKnotEntity) (Object) this;
        for (Overlay overlay : Cells.overlays(self.level(), self.getPos())) {
            // The first overlay whose state has the tag is enough.
            if (overlay.getState().is(BlockTags.FENCES)) {
                return true;
            }
        }
        return false;
    }
}
