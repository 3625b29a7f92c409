/*
 * Records which half of a MixedSlabBlock was struck when mining starts in startDestroyBlock. It then
 * narrows the same-target check in sameDestroyTarget, so aiming at the other half of the same slab
 * counts as a new target. Both hooks need the client's level and player, and both leave vanilla
 * behaviour alone when either one is null.
 */
package dev.zalvenex.offgrid.mixin.client.slab;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import dev.zalvenex.offgrid.slab.MixedSlabBlock;
import dev.zalvenex.offgrid.slab.MixedSlabs;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Client-side bookkeeping for half-aware mining: remembers which half of a mixed
 * slab was struck and treats the other half as a different destroy target.
 */
@Mixin(MultiPlayerGameMode.class)
public abstract class MultiPlayerGameModeSlabMixin {

    @Shadow @Final private Minecraft minecraft;

    /**
     * Written only when mining starts on a mixed slab. A stale value left from another block is
     * harmless, because the check returns before reading the flag for non-slab states.
     */
    @Unique
    private boolean offgrid$destroyingSecond;

    @ModifyReturnValue(
            method = "sameDestroyTarget",
            at = @At("RETURN")
    )
    private boolean offgrid$sameSlabHalf(boolean same, BlockPos pos) {
        // A false result is kept as it is. The half test can only turn a true result into false.
        if (!same || this.minecraft.level == null || this.minecraft.player == null) {
            return same;
        }

        BlockState state = this.minecraft.level.getBlockState(pos);
        if (!(state.getBlock() instanceof MixedSlabBlock)) {
            // Any block other than a mixed slab keeps vanilla's true.
            return true;
        }
        // Suppose the second half was struck, so the flag is true, and the player now aims at the
        // first half. targetsSecond returns false, false == true is false, and the game treats it
        // as a different target.
        return MixedSlabs.targetsSecond(
                this.minecraft.player,
                pos,
                state.getValue(MixedSlabBlock.AXIS)
        ) == this.offgrid$destroyingSecond;
    }

    @Inject(
            method = "startDestroyBlock",
            at = @At("TAIL")
    )
    private void offgrid$rememberSlabHalf(BlockPos pos, Direction face, CallbackInfoReturnable<Boolean> cir) {
        // This runs at TAIL, after the start-mining logic, and the state is read fresh from the
        // level at pos.
        if (this.minecraft.level == null || this.minecraft.player == null) {
            return;
        }

        BlockState state = this.minecraft.level.getBlockState(pos);
        if (state.getBlock() instanceof MixedSlabBlock) {
            this.offgrid$destroyingSecond = MixedSlabs.targetsSecond(
                    this.minecraft.player, pos, state.getValue(MixedSlabBlock.AXIS)
            );
        }
    }
}
