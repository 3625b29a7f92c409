/*
 * Redirects server work at positions inside an overlay frame. Block events and the 2001 effect are
 * cancelled and passed to OverlayTicker or the frame. Update syncs are cancelled and replaced by a
 * Cells sync of the host. Particles, sounds and ticks are shifted by EffectOffset.
 * OverlayContext.at decides every block hook, and a null frame or a frame with no overlay leaves
 * the vanilla behaviour alone. Sounds and game events first go through Transaction.defer, so an
 * accepted call is not made immediately.
 */
package dev.zalvenex.offgrid.mixin.world;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.zalvenex.offgrid.world.Cells;
import dev.zalvenex.offgrid.world.EffectOffset;
import dev.zalvenex.offgrid.world.OverlayContext;
import dev.zalvenex.offgrid.world.OverlayFocus;
import dev.zalvenex.offgrid.world.OverlayTicker;
import dev.zalvenex.offgrid.world.Scope;
import dev.zalvenex.offgrid.world.Transaction;

import net.minecraft.class_1657;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2394;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_5712;
import net.minecraft.class_5819;
import net.minecraft.class_6880;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Server level integration for overlays: block events inside an overlay frame
 * are queued on the host, block update syncs go through the host's cell, and
 * particles, sounds and ticks are shifted by the offset of the cell they
 * originate at.
 */
@Mixin(class_3218.class)
public abstract class ServerLevelMixin {

    /**
     * Takes a block event whose position lies in an overlay frame, queues it against the frame's
     * host and overlay with paramA and paramB unchanged, and cancels the original.
     */
    @Inject(method = "method_8427", at = @At("HEAD"), cancellable = true)
    private void offgrid$queueOverlayEvent(class_2338 pos, class_2248 block, int paramA, int paramB, CallbackInfo ci) {
        class_3218 self = (class_3218) (Object) this;
        OverlayContext.Frame frame = OverlayContext.at(self, pos);
        if (frame == null || frame.getOverlay() == null) return;

        OverlayTicker.queueEvent(self, frame.getHost(), frame.getOverlay(), block, paramA, paramB);
        ci.cancel();
    }

    @Inject(method = "method_8413", at = @At("HEAD"), cancellable = true)
    private void offgrid$syncOverlay(class_2338 pos, class_2680 prevState, class_2680 newState, int flags, CallbackInfo ci) {
        class_3218 self = (class_3218) (Object) this;
        OverlayContext.Frame frame = OverlayContext.at(self, pos);
        if (frame != null && frame.getOverlay() != null) {
            // inside an overlay frame: sync the host's cell instead
            if (Cells.contains(self, frame.getHost(), frame.getOverlay())) {
                Cells.sync(self, frame.getHost());
            }
            // The sync is cancelled even when the host's cell does not contain the overlay, so a
            // position inside a frame never syncs by itself.
            ci.cancel();
            return;
        }
        // Outside any frame, a focused position also syncs its own cell unless a Scope.FRAME value
        // is set. Nothing is cancelled here, so the vanilla sync still runs afterwards.
        if (OverlayFocus.isFocused(self, pos) && Scope.get(Scope.FRAME) == null) {
            Cells.sync(self, pos);
        }
    }

    @Inject(method = "method_8444", at = @At("HEAD"), cancellable = true)
    private void offgrid$overlayDestroyEffects(@Nullable class_1657 player, int type, class_2338 pos, int data, CallbackInfo ci) {
        // 2001: block destruction particles and sound
        if (type != 2001) return;

        class_3218 self = (class_3218) (Object) this;
        OverlayContext.Frame frame = OverlayContext.at(self, pos);
        // Other effect types, and positions outside an overlay frame, fall through to the vanilla
        // handling.
        if (frame == null || frame.getOverlay() == null) return;

        // the frame plays the overlay's destroy effects in place of this event
        frame.requestDestroyEffects();
        ci.cancel();
    }

    /**
     * Moves the particle origin by the offset EffectOffset.at finds for that point, while count,
     * spread and speed pass through unchanged. For example, a shift of (0, 0.5, 0) moves particles
     * at (10, 64, 10) to (10, 64.5, 10).
     */
    @WrapMethod(method = "method_14199(Lnet/minecraft/class_2394;DDDIDDDD)I")
    private <T extends class_2394> int offgrid$shiftParticles(T type, double x, double y, double z, int count, double dx, double dy, double dz, double speed, Operation<Integer> original) {
        class_243 shift = EffectOffset.at((class_3218) (Object) this, x, y, z);
        return original.call(type, x + shift.field_1352, y + shift.field_1351, z + shift.field_1350, count, dx, dy, dz, speed);
    }

    /**
     * Applies the same origin shift to particles sent to a single player; overrideLimiter is
     * passed through unchanged.
     */
    @WrapMethod(method = "method_14166(Lnet/minecraft/class_3222;Lnet/minecraft/class_2394;ZDDDIDDDD)Z")
    private <T extends class_2394> boolean offgrid$shiftPlayerParticles(class_3222 player, T type, boolean overrideLimiter, double x, double y, double z, int count, double dx, double dy, double dz, double speed, Operation<Boolean> original) {
        class_243 shift = EffectOffset.at((class_3218) (Object) this, x, y, z);
        return original.call(player, type, overrideLimiter, x + shift.field_1352, y + shift.field_1351, z + shift.field_1350, count, dx, dy, dz, speed);
    }

    @WrapMethod(method = "method_8465(Lnet/minecraft/class_1657;DDDLnet/minecraft/class_6880;Lnet/minecraft/class_3419;FFJ)V")
    private void offgrid$shiftSound(@Nullable class_1657 except, double x, double y, double z, class_6880<class_3414> sound, class_3419 source, float volume, float pitch, long seed, Operation<Void> original) {
        // The shift is computed before deferring and captured by the lambda, so a deferred sound
        // plays at the position found now rather than one recomputed later.
        class_243 shift = EffectOffset.at((class_3218) (Object) this, x, y, z);
        // When Transaction.defer takes the call it returns true and the sound is not played here;
        // otherwise it plays at once with the shifted position.
        if (Transaction.defer(() -> original.call(except, x + shift.field_1352, y + shift.field_1351, z + shift.field_1350, sound, source, volume, pitch, seed))) return;
        original.call(except, x + shift.field_1352, y + shift.field_1351, z + shift.field_1350, sound, source, volume, pitch, seed);
    }

    @WrapMethod(method = "method_32888")
    private void offgrid$deferGameEvent(class_6880<class_5712> event, class_243 position, class_5712.class_7397 context,
            Operation<Void> original) {
        // Game events are deferred the same way but get no position shift.
        if (Transaction.defer(() -> original.call(event, position, context))) return;
        original.call(event, position, context);
    }

    @WrapOperation(method = "method_18203", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_2680;method_26199(Lnet/minecraft/class_3218;Lnet/minecraft/class_2338;Lnet/minecraft/class_5819;)V"))
    private void offgrid$shiftRandomTick(class_2680 state, class_3218 level, class_2338 worldPos, class_5819 random, Operation<Void> original) {
        // Runs the random tick inside EffectOffset.run with this block's offset, so effects
        // emitted during the tick pick it up. State, level, position and random are passed on
        // unchanged.
        EffectOffset.run(EffectOffset.forBlock(level, worldPos, state), () -> original.call(state, level, worldPos, random));
    }

    @WrapOperation(method = "method_14189", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_2680;method_26192(Lnet/minecraft/class_3218;Lnet/minecraft/class_2338;Lnet/minecraft/class_5819;)V"))
    private void offgrid$shiftScheduledTick(class_2680 state, class_3218 level, class_2338 worldPos, class_5819 random, Operation<Void> original) {
        // Scheduled ticks get the same offset wrapping as random ticks.
        EffectOffset.run(EffectOffset.forBlock(level, worldPos, state), () -> original.call(state, level, worldPos, random));
    }
}
