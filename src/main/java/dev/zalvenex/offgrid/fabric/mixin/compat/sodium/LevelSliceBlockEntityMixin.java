/*
 * Makes Sodium's LevelSlice return the object from BlockEntities.viewedAt in place of its own
 * block entity and render data, and applies only when Sodium is loaded. Both hooks run at the head
 * of the target method. When a viewed object exists they cancel the method with it, and a null
 * lookup lets Sodium's code run unchanged.
 */
package dev.zalvenex.offgrid.fabric.mixin.compat.sodium;

import dev.zalvenex.offgrid.platform.condition.IfModPresent;
import dev.zalvenex.offgrid.world.BlockEntities;

import net.caffeinemc.mods.sodium.client.world.LevelSlice;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@IfModPresent("sodium")
@Pseudo
@Mixin(LevelSlice.class)
public abstract class LevelSliceBlockEntityMixin {
    @Inject(method = "getBlockEntity(III)Lnet/minecraft/world/level/block/entity/BlockEntity;", at = @At("HEAD"), cancellable = true)
    private void offgrid$viewOverlayBlockEntity(int x, int y, int z, CallbackInfoReturnable<BlockEntity> cir) {
        BlockEntity viewed = BlockEntities.viewedAt(x, y, z);
        if (viewed != null) {
            cir.setReturnValue(viewed);
        }
    }

    /**
     * Either method name may be present in the loaded Sodium. Remap is off because these are
     * Sodium's own names. The render data is taken from the same viewed object that getBlockEntity
     * would return.
     */
    @Inject(method = {"getBlockEntityRenderData", "getBlockEntityRenderAttachment"}, at = @At("HEAD"), cancellable = true, remap = false)
    private void offgrid$viewOverlayRenderData(BlockPos pos, CallbackInfoReturnable<Object> cir) {
        BlockEntity viewed = BlockEntities.viewedAt(pos);
        if (viewed != null) {
            cir.setReturnValue(viewed.getRenderData());
        }
    }
}
