/*
 * Client-side hooks on MultiPlayerGameMode that make a MixedSlabBlock lose only one half when broken and
 * take the hit sound from the half being struck. The break hook puts MixedSlabBlock.breakHalf in
 * place of the setBlock call in destroyBlock when it succeeds. The sound hook swaps the state
 * whose getSoundType is read in continueDestroyBlock for the targeted half. Both hooks depend on
 * minecraft's player, and the sound hook also on its level.
 */
package dev.zalvenex.offgrid.fabric.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import dev.zalvenex.offgrid.slab.MixedSlabBlock;
import dev.zalvenex.offgrid.slab.MixedSlabs;

import net.minecraft.world.level.Level;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(MultiPlayerGameMode.class)
public abstract class MultiPlayerGameModeMixin {

    @Shadow @Final private Minecraft minecraft;

    @WrapOperation(method = "destroyBlock", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/Level;setBlock(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;I)Z"))
    private boolean offgrid$breakOneHalf(Level level, BlockPos pos, BlockState state, int flags, Operation<Boolean> original) {
        // The state argument belongs to the wrapped call, so the check re-reads the block that is
        // currently stored at pos.
        BlockState current = level.getBlockState(pos);
        // A true result from breakHalf skips the wrapped call and reports success; a false result,
        // a null player or any other block falls through to the original call.
        if (current.getBlock() instanceof MixedSlabBlock && minecraft.player != null &&
                MixedSlabBlock.breakHalf(level, pos, current, minecraft.player)) return true;
        return original.call(level, pos, state, flags);
    }

    @WrapOperation(method = "continueDestroyBlock", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/block/state/BlockState;getSoundType()Lnet/minecraft/world/level/block/SoundType;"))
    private SoundType offgrid$halfHitSound(BlockState state, Operation<SoundType> original, @Local(argsOnly = true) BlockPos pos) {
        if (!(state.getBlock() instanceof MixedSlabBlock) || minecraft.level == null || minecraft.player == null) return original.call(state);

        // Here targetsSecond is given the player rather than a hit result, together with the axis
        // of the state.
        BlockState half = MixedSlabs.half(minecraft.level, pos, MixedSlabs.targetsSecond(minecraft.player, pos, state.getValue(MixedSlabBlock.AXIS)));
        // When no half is found, the whole state is still used, so a sound is always produced.
        return half == null ? original.call(state) : original.call(half);
    }
}
