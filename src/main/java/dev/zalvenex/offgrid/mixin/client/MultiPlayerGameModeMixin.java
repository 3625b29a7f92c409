/*
 * Routes the game mode's block breaking and block use to offgrid overlays when the client's
 * current target is an OverlayHitResult. When that target matches the requested position,
 * OverlayBreaking answers start and continue calls and vanilla is skipped. In every other case
 * OverlayBreaking is stopped and vanilla proceeds. ClientInteractions answers a use on an overlay
 * hit, and performUseItemOn always runs inside Transaction.run for the player.
 */
package dev.zalvenex.offgrid.mixin.client;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.zalvenex.offgrid.client.ClientInteractions;
import dev.zalvenex.offgrid.client.OverlayBreaking;
import dev.zalvenex.offgrid.world.OverlayFocus;
import dev.zalvenex.offgrid.world.OverlayHitResult;
import dev.zalvenex.offgrid.world.Transaction;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(MultiPlayerGameMode.class)
public abstract class MultiPlayerGameModeMixin {
    /**
     * Client instance read for its level, player and current target. Level and player are
     * null-checked before use, and the instanceof tests also reject a null target.
     */
    @Shadow
    @Final
    private Minecraft minecraft;
    /**
     * When a level and player exist, focus is cleared on every start, before deciding whether the
     * overlay or vanilla handles the break. The position check stops an overlay hit from answering
     * a break aimed at another block.
     */
    @Inject(method = "startDestroyBlock", at = @At("HEAD"), cancellable = true)
    private void offgrid$startOverlayDestroy(final BlockPos pos, final Direction face,
                                             final CallbackInfoReturnable<Boolean> cir) {
        if (this.minecraft.level != null && this.minecraft.player != null) {
            OverlayFocus.clear(this.minecraft.level, this.minecraft.player);
        }
        if (this.minecraft.hitResult instanceof final OverlayHitResult hit && hit.getBlockPos().equals(pos)) {
            cir.setReturnValue(OverlayBreaking.start(hit));
        } else {
            OverlayBreaking.stop();
        }
    }
    /**
     * Unlike start, continuing never clears the focus. A non-overlay target or a mismatched
     * position stops overlay breaking and lets vanilla continue.
     */
    @Inject(method = "continueDestroyBlock", at = @At("HEAD"), cancellable = true)
    private void offgrid$continueOverlayDestroy(final BlockPos pos, final Direction face,
                                                final CallbackInfoReturnable<Boolean> cir) {
        if (this.minecraft.hitResult instanceof final OverlayHitResult hit && hit.getBlockPos().equals(pos)) {
            cir.setReturnValue(OverlayBreaking.tick(hit));
        } else {
            OverlayBreaking.stop();
        }
    }
    /**
     * This injection is not cancellable, so overlay breaking is stopped and the vanilla stop logic
     * still runs.
     */
    @Inject(method = "stopDestroyBlock", at = @At("HEAD"))
    private void offgrid$stopOverlayDestroy(final CallbackInfo ci) {
        OverlayBreaking.stop();
    }
    @WrapMethod(method = "performUseItemOn")
    private InteractionResult offgrid$transactUse(final LocalPlayer player, final InteractionHand hand,
                                           final BlockHitResult hit, final Operation<InteractionResult> original) {
        return Transaction.run(player, () -> original.call(player, hand, hit));
    }
    /**
     * An overlay hit replaces the whole vanilla use with the result of ClientInteractions.use. Any
     * other hit clears the overlay focus when a level exists and lets vanilla run.
     */
    @Inject(method = "useItemOn", at = @At("HEAD"), cancellable = true)
    private void offgrid$useOverlay(final LocalPlayer player, final InteractionHand hand,
                                    final BlockHitResult hit, final CallbackInfoReturnable<InteractionResult> cir) {
        if (hit instanceof final OverlayHitResult overlayHit) {
            cir.setReturnValue(ClientInteractions.use((MultiPlayerGameMode) (Object) this, player, hand, overlayHit));
        } else if (this.minecraft.level != null) {
            OverlayFocus.clear(this.minecraft.level, player);
        }
    }
}
