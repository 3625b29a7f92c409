/*
 * Wraps the removeBlock removal inside destroyBlock. If the block stored at pos is a
 * MixedSlabBlock and breakHalf succeeds for player, the removal is skipped and true is
 * returned; otherwise the original removal runs with its moving flag.
 */
package dev.zalvenex.offgrid.fabric.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.zalvenex.offgrid.slab.MixedSlabBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Intercepts the server-side block removal to break only the targeted half, mirroring
 * {@link MultiPlayerGameModeMixin}'s client-side break.
 */
@Mixin(ServerPlayerGameMode.class)
public abstract class ServerPlayerGameModeMixin {

    @Shadow @Final protected ServerPlayer player;

    @WrapOperation(method = "destroyBlock", at = @At(value = "INVOKE", target = "Lnet/minecraft/server/level/ServerLevel;removeBlock(Lnet/minecraft/core/BlockPos;Z)Z"))
    private boolean offgrid$breakOneHalf(ServerLevel level, BlockPos pos, boolean moving, Operation<Boolean> original) {
        // Read from the level at removal time, so the decision follows the stored state; unlike
        // the client hook, player is not checked for null here.
        BlockState current = level.getBlockState(pos);
        if (current.getBlock() instanceof MixedSlabBlock && MixedSlabBlock.breakHalf(level, pos, current, player)) return true;
        return original.call(level, pos, moving);
    }
}
