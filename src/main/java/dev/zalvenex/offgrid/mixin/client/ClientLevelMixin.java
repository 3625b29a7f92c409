/*
 * Sends the level's client-side effects to offgrid overlays. A block-destroy event inside an
 * overlay frame plays the overlay's destroy effects at its host and skips the vanilla handling.
 * Every particle and sound spawn is moved by the offset EffectOffset gives for its coordinates.
 * Each block animation tick also animates the overlays stored in that position's cell. Overlay
 * work always goes through OverlayContext, and the host animation goes through EffectOffset.run.
 */
package dev.zalvenex.offgrid.mixin.client;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.zalvenex.offgrid.client.OverlayEffects;
import dev.zalvenex.offgrid.world.Cell;
import dev.zalvenex.offgrid.world.EffectOffset;
import dev.zalvenex.offgrid.world.OffgridIndex;
import dev.zalvenex.offgrid.world.Overlay;
import dev.zalvenex.offgrid.world.OverlayContext;

import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2394;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_5819;
import net.minecraft.class_638;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_638.class)
public abstract class ClientLevelMixin {
    /**
     * Runs before vanilla handling of every level event. Only type 2001 is examined, and vanilla
     * handling is cancelled only when the event's position resolves to an overlay frame, so events
     * outside overlays behave as before.
     */
    @Inject(method = "method_8444", at = @At("HEAD"), cancellable = true)
    private void offgrid$overlayDestroyEffects(final @Nullable class_1657 source,
                                               final int type, final class_2338 pos,
                                               final int data, final CallbackInfo ci) {
        // 2001 is the block-destroy level event
        if (type == 2001) {
            // sound is never changed here, so overlay destroy effects are always requested with
            // sound enabled.
            boolean sound = true;
            // The cast goes through Object because the mixin class is not declared as a subtype of
            // class_638.
            final class_638 level = (class_638) ((Object) this);
            // OverlayContext.at may return null, and a frame may carry no overlay; in both cases
            // the vanilla effects run as usual.
            final OverlayContext.Frame frame = OverlayContext.at(level, pos);
            if (frame != null && frame.getOverlay() != null) {
                final Overlay overlay = frame.getOverlay();
                // Effects are played at the frame's host, which need not be the event position
                // pos.
                final class_2338 host = frame.getHost();
                // The lambda captures level, host, overlay and sound, which is why they are
                // effectively final locals.
                OverlayContext.runOutside(() -> OverlayEffects.destroy(level, host, overlay, sound));
                // Because of this cancel, the vanilla destroy handling never runs for an event
                // that produced overlay effects.
                ci.cancel();
            }
        }
    }
    /**
     * Adds the offset EffectOffset.at returns for the spawn point to x, y and z, and passes the
     * three motion arguments through unchanged. For example, a shift of (0.25, 0, 0) moves a
     * particle requested at x = 10.5 to x = 10.75.
     */
    @WrapMethod(method = "method_8406(Lnet/minecraft/class_2394;DDDDDD)V")
    private void offgrid$shiftParticle(final class_2394 options, final double x, final double y, final double z,
                                       final double dx, final double dy, final double dz,
                                       final Operation<Void> original) {
        final class_243 shift = EffectOffset.at((class_638) ((Object) this), x, y, z);
        // field_1352, field_1351 and field_1350 are added to x, y and z in that order, and every
        // wrapper in this class uses the same mapping.
        original.call(options, x + shift.field_1352, y + shift.field_1351, z + shift.field_1350, dx, dy, dz);
    }
    /**
     * Applies the same shift as the plain particle wrapper and forwards the force flag untouched.
     */
    @WrapMethod(method = "method_8466(Lnet/minecraft/class_2394;ZDDDDDD)V")
    private void offgrid$shiftForcedParticle(final class_2394 options, final boolean force, final double x,
                                             final double y, final double z, final double dx, final double dy,
                                             final double dz, final Operation<Void> original) {
        final class_243 shift = EffectOffset.at((class_638) ((Object) this), x, y, z);
        original.call(options, force, x + shift.field_1352, y + shift.field_1351, z + shift.field_1350, dx, dy, dz);
    }
    /**
     * Applies the same shift to this entry point, so particles spawned by any of the four wrapped
     * methods are offset alike.
     */
    @WrapMethod(method = "method_8494(Lnet/minecraft/class_2394;DDDDDD)V")
    private void offgrid$shiftVisibleParticle(final class_2394 options, final double x, final double y, final double z,
                                              final double dx, final double dy, final double dz,
                                              final Operation<Void> original) {
        final class_243 shift = EffectOffset.at((class_638) ((Object) this), x, y, z);
        original.call(options, x + shift.field_1352, y + shift.field_1351, z + shift.field_1350, dx, dy, dz);
    }
    /**
     * Applies the same shift again and forwards ignoreRange as given.
     */
    @WrapMethod(method = "method_17452(Lnet/minecraft/class_2394;ZDDDDDD)V")
    private void offgrid$shiftForcedVisibleParticle(final class_2394 options, final boolean ignoreRange,
                                                    final double x, final double y, final double z,
                                                    final double dx, final double dy, final double dz,
                                                    final Operation<Void> original) {
        final class_243 shift = EffectOffset.at((class_638) ((Object) this), x, y, z);
        original.call(options, ignoreRange, x + shift.field_1352, y + shift.field_1351,
                z + shift.field_1350, dx, dy, dz);
    }
    /**
     * Sounds get the same offset as particles, so what is heard and what is seen at a point stay
     * together. All arguments other than the position are forwarded unchanged.
     */
    @WrapMethod(method = "method_43207(DDDLnet/minecraft/class_3414;Lnet/minecraft/class_3419;FFZJ)V")
    private void offgrid$shiftSound(final double x, final double y, final double z,
                                    final class_3414 sound, final class_3419 source,
                                    final float volume, final float pitch, final boolean delayed,
                                    final long seed, final Operation<Void> original) {
        final class_243 shift = EffectOffset.at((class_638) ((Object) this), x, y, z);
        original.call(x + shift.field_1352, y + shift.field_1351, z + shift.field_1350,
                sound, source, volume, pitch, delayed, seed);
    }
    /**
     * Wraps the per-block animation call inside method_2943. The host block animates first, inside
     * EffectOffset.run with the offset EffectOffset.forBlock computes for its level, position and
     * state. Afterwards, every overlay in the cell at pos gets its own animation call.
     */
    @WrapOperation(method = "method_2943",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/class_2248;method_9496(Lnet/minecraft/class_2680;"
                            + "Lnet/minecraft/class_1937;Lnet/minecraft/class_2338;"
                            + "Lnet/minecraft/class_5819;)V"))
    private void offgrid$animateOffgrid(final class_2248 block, final class_2680 state, final class_1937 level,
                                        final class_2338 pos, final class_5819 random,
                                        final Operation<Void> original) {
        EffectOffset.run(EffectOffset.forBlock(level, pos, state),
                () -> original.call(block, state, level, pos, random));
        // If this level has no index, or pos has no cell or an empty one, only the host animation
        // runs.
        final OffgridIndex index = OffgridIndex.of(level);
        final Cell cell = index == null ? null : index.getCell(pos);
        if (cell == null || !cell.hasOverlays()) {
            return;
        }
        // host is derived from pos through method_10062 once, before the loop, so every overlay
        // receives the same value.
        final class_2338 host = pos.method_10062();
        for (final Overlay overlay : cell.overlays()) {
            // Each overlay's block animates with the overlay's own state at the host position,
            // inside OverlayContext.run for that overlay. All overlays share the host call's
            // random instance, so their order changes the numbers each one draws.
            OverlayContext.run(level, host, overlay, () ->
                    overlay.getState().method_26204().method_9496(
                            overlay.getState(), level, host, random));
        }
    }
}
