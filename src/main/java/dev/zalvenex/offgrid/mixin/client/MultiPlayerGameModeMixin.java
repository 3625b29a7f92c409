/*
 * Routes the game mode's block breaking and block use to offgrid overlays when the client's
 * current target is an OverlayHitResult. When that target matches the requested position,
 * OverlayBreaking answers start and continue calls and vanilla is skipped. In every other case
 * OverlayBreaking is stopped and vanilla proceeds. ClientInteractions answers a use on an overlay
 * hit, and method_41934 always runs inside Transaction.run for the player.
 */
package dev.zalvenex.offgrid.mixin.client;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.zalvenex.offgrid.client.ClientInteractions;
import dev.zalvenex.offgrid.client.OverlayBreaking;
import dev.zalvenex.offgrid.world.OverlayFocus;
import dev.zalvenex.offgrid.world.OverlayHitResult;
import dev.zalvenex.offgrid.world.Transaction;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_310;
import net.minecraft.class_3965;
import net.minecraft.class_636;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_636.class)
public abstract class MultiPlayerGameModeMixin {
    /**
     * Client instance read for its level, player and current target. Level and player are
     * null-checked before use, and the instanceof tests also reject a null target.
     */
    @Shadow
    @Final
    private class_310 field_3712;
    /**
     * When a level and player exist, focus is cleared on every start, before deciding whether the
     * overlay or vanilla handles the break. The position check stops an overlay hit from answering
     * a break aimed at another block.
     */
    @Inject(method = "method_2910", at = @At("HEAD"), cancellable = true)
    private void offgrid$startOverlayDestroy(final class_2338 pos, final class_2350 face,
                                             final CallbackInfoReturnable<Boolean> cir) {
        if (this.field_3712.field_1687 != null && this.field_3712.field_1724 != null) {
            OverlayFocus.clear(this.field_3712.field_1687, this.field_3712.field_1724);
        }
        if (this.field_3712.field_1765 instanceof final OverlayHitResult hit && hit.method_17777().equals(pos)) {
            cir.setReturnValue(OverlayBreaking.start(hit));
        } else {
            OverlayBreaking.stop();
        }
    }
    /**
     * Unlike start, continuing never clears the focus. A non-overlay target or a mismatched
     * position stops overlay breaking and lets vanilla continue.
     */
    @Inject(method = "method_2902", at = @At("HEAD"), cancellable = true)
    private void offgrid$continueOverlayDestroy(final class_2338 pos, final class_2350 face,
                                                final CallbackInfoReturnable<Boolean> cir) {
        if (this.field_3712.field_1765 instanceof final OverlayHitResult hit && hit.method_17777().equals(pos)) {
            cir.setReturnValue(OverlayBreaking.tick(hit));
        } else {
            OverlayBreaking.stop();
        }
    }
    /**
     * This injection is not cancellable, so overlay breaking is stopped and the vanilla stop logic
     * still runs.
     */
    @Inject(method = "method_2925", at = @At("HEAD"))
    private void offgrid$stopOverlayDestroy(final CallbackInfo ci) {
        OverlayBreaking.stop();
    }
    @WrapMethod(method = "method_41934")
    private class_1269 offgrid$transactUse(final class_746 player, final class_1268 hand,
                                           final class_3965 hit, final Operation<class_1269> original) {
        return Transaction.run(player, () -> original.call(player, hand, hit));
    }
    /**
     * An overlay hit replaces the whole vanilla use with the result of ClientInteractions.use. Any
     * other hit clears the overlay focus when a level exists and lets vanilla run.
     */
    @Inject(method = "method_2896", at = @At("HEAD"), cancellable = true)
    private void offgrid$useOverlay(final class_746 player, final class_1268 hand,
                                    final class_3965 hit, final CallbackInfoReturnable<class_1269> cir) {
        if (hit instanceof final OverlayHitResult overlayHit) {
            cir.setReturnValue(ClientInteractions.use((class_636) (Object) this, player, hand, overlayHit));
        } else if (this.field_3712.field_1687 != null) {
            OverlayFocus.clear(this.field_3712.field_1687, player);
        }
    }
}
