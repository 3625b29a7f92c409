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

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.client.multiplayer.ClientLevel;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ClientLevel.class)
public abstract class ClientLevelMixin {
    /**
     * Runs before vanilla handling of every level event. Only type 2001 is examined, and vanilla
     * handling is cancelled only when the event's position resolves to an overlay frame, so events
     * outside overlays behave as before.
     */
    @Inject(method = "levelEvent", at = @At("HEAD"), cancellable = true)
    private void offgrid$overlayDestroyEffects(final @Nullable Player source,
                                               final int type, final BlockPos pos,
                                               final int data, final CallbackInfo ci) {
        // 2001 is the block-destroy level event
        if (type == 2001) {
            // The cast goes through Object because the mixin class is not declared as a subtype of
            // ClientLevel.
            final ClientLevel level = (ClientLevel) ((Object) this);
            // OverlayContext.at may return null, and a frame may carry no overlay; in both cases
            // the vanilla effects run as usual.
            final OverlayContext.Frame frame = OverlayContext.at(level, pos);
            if (frame != null && frame.getOverlay() != null) {
                final Overlay overlay = frame.getOverlay();
                // Effects are played at the frame's host, which need not be the event position
                // pos.
                final BlockPos host = frame.getHost();
                // The lambda captures level, host and overlay, which is why they are effectively
                // final locals. Overlay destroy effects are always requested with sound enabled.
                OverlayContext.runOutside(() -> OverlayEffects.destroy(level, host, overlay, true));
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
    @WrapMethod(method = "addParticle(Lnet/minecraft/core/particles/ParticleOptions;DDDDDD)V")
    private void offgrid$shiftParticle(final ParticleOptions options, final double x, final double y, final double z,
                                       final double dx, final double dy, final double dz,
                                       final Operation<Void> original) {
        final Vec3 shift = EffectOffset.at((ClientLevel) ((Object) this), x, y, z);
        // shift.x, shift.y and shift.z are added to x, y and z in that order, and every
        // wrapper in this class uses the same mapping.
        original.call(options, x + shift.x, y + shift.y, z + shift.z, dx, dy, dz);
    }
    /**
     * Applies the same shift as the plain particle wrapper and forwards the force flag untouched.
     */
    @WrapMethod(method = "addParticle(Lnet/minecraft/core/particles/ParticleOptions;ZDDDDDD)V")
    private void offgrid$shiftForcedParticle(final ParticleOptions options, final boolean force, final double x,
                                             final double y, final double z, final double dx, final double dy,
                                             final double dz, final Operation<Void> original) {
        final Vec3 shift = EffectOffset.at((ClientLevel) ((Object) this), x, y, z);
        original.call(options, force, x + shift.x, y + shift.y, z + shift.z, dx, dy, dz);
    }
    /**
     * Applies the same shift to this entry point, so particles spawned by any of the four wrapped
     * methods are offset alike.
     */
    @WrapMethod(method = "addAlwaysVisibleParticle(Lnet/minecraft/core/particles/ParticleOptions;DDDDDD)V")
    private void offgrid$shiftVisibleParticle(final ParticleOptions options, final double x, final double y, final double z,
                                              final double dx, final double dy, final double dz,
                                              final Operation<Void> original) {
        final Vec3 shift = EffectOffset.at((ClientLevel) ((Object) this), x, y, z);
        original.call(options, x + shift.x, y + shift.y, z + shift.z, dx, dy, dz);
    }
    /**
     * Applies the same shift again and forwards ignoreRange as given.
     */
    @WrapMethod(method = "addAlwaysVisibleParticle(Lnet/minecraft/core/particles/ParticleOptions;ZDDDDDD)V")
    private void offgrid$shiftForcedVisibleParticle(final ParticleOptions options, final boolean ignoreRange,
                                                    final double x, final double y, final double z,
                                                    final double dx, final double dy, final double dz,
                                                    final Operation<Void> original) {
        final Vec3 shift = EffectOffset.at((ClientLevel) ((Object) this), x, y, z);
        original.call(options, ignoreRange, x + shift.x, y + shift.y,
                z + shift.z, dx, dy, dz);
    }
    /**
     * Sounds get the same offset as particles, so what is heard and what is seen at a point stay
     * together. All arguments other than the position are forwarded unchanged.
     */
    @WrapMethod(method = "playSound(DDDLnet/minecraft/sounds/SoundEvent;Lnet/minecraft/sounds/SoundSource;FFZJ)V")
    private void offgrid$shiftSound(final double x, final double y, final double z,
                                    final SoundEvent sound, final SoundSource source,
                                    final float volume, final float pitch, final boolean delayed,
                                    final long seed, final Operation<Void> original) {
        final Vec3 shift = EffectOffset.at((ClientLevel) ((Object) this), x, y, z);
        original.call(x + shift.x, y + shift.y, z + shift.z,
                sound, source, volume, pitch, delayed, seed);
    }
    /**
     * Wraps the per-block animation call inside doAnimateTick. The host block animates first, inside
     * EffectOffset.run with the offset EffectOffset.forBlock computes for its level, position and
     * state. Afterwards, every overlay in the cell at pos gets its own animation call.
     */
    @WrapOperation(method = "doAnimateTick",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/level/block/Block;animateTick(Lnet/minecraft/world/level/block/state/BlockState;"
                            + "Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;"
                            + "Lnet/minecraft/util/RandomSource;)V"))
    private void offgrid$animateOffgrid(final Block block, final BlockState state, final Level level,
                                        final BlockPos pos, final RandomSource random,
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
        // host is derived from pos through immutable once, before the loop, so every overlay
        // receives the same value.
        final BlockPos host = pos.immutable();
        for (final Overlay overlay : cell.overlays()) {
            // Each overlay's block animates with the overlay's own state at the host position,
            // inside OverlayContext.run for that overlay. All overlays share the host call's
            // random instance, so their order changes the numbers each one draws.
            OverlayContext.run(level, host, overlay, () ->
                    overlay.getState().getBlock().animateTick(
                            overlay.getState(), level, host, random));
        }
    }
}
