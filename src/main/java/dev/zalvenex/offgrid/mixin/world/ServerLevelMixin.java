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

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.core.Holder;

import org.jetbrains.annotations.Nullable;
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
@Mixin(ServerLevel.class)
public abstract class ServerLevelMixin {

    /**
     * Takes a block event whose position lies in an overlay frame, queues it against the frame's
     * host and overlay with paramA and paramB unchanged, and cancels the original.
     */
    @Inject(method = "blockEvent", at = @At("HEAD"), cancellable = true)
    private void offgrid$queueOverlayEvent(BlockPos pos, Block block, int paramA, int paramB, CallbackInfo ci) {
        ServerLevel self = (ServerLevel) (Object) this;
        OverlayContext.Frame frame = OverlayContext.at(self, pos);
        if (frame == null || frame.getOverlay() == null) return;

        OverlayTicker.queueEvent(self, frame.getHost(), frame.getOverlay(), block, paramA, paramB);
        ci.cancel();
    }

    @Inject(method = "sendBlockUpdated", at = @At("HEAD"), cancellable = true)
    private void offgrid$syncOverlay(BlockPos pos, BlockState prevState, BlockState newState, int flags, CallbackInfo ci) {
        ServerLevel self = (ServerLevel) (Object) this;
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

    @Inject(method = "levelEvent", at = @At("HEAD"), cancellable = true)
    private void offgrid$overlayDestroyEffects(@Nullable Player player, int type, BlockPos pos, int data, CallbackInfo ci) {
        // 2001: block destruction particles and sound
        if (type != 2001) return;

        ServerLevel self = (ServerLevel) (Object) this;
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
    @WrapMethod(method = "sendParticles(Lnet/minecraft/core/particles/ParticleOptions;DDDIDDDD)I")
    private <T extends ParticleOptions> int offgrid$shiftParticles(T type, double x, double y, double z, int count, double dx, double dy, double dz, double speed, Operation<Integer> original) {
        Vec3 shift = EffectOffset.at((ServerLevel) (Object) this, x, y, z);
        return original.call(type, x + shift.x, y + shift.y, z + shift.z, count, dx, dy, dz, speed);
    }

    /**
     * Applies the same origin shift to particles sent to a single player; overrideLimiter is
     * passed through unchanged.
     */
    @WrapMethod(method = "sendParticles(Lnet/minecraft/server/level/ServerPlayer;Lnet/minecraft/core/particles/ParticleOptions;ZDDDIDDDD)Z")
    private <T extends ParticleOptions> boolean offgrid$shiftPlayerParticles(ServerPlayer player, T type, boolean overrideLimiter, double x, double y, double z, int count, double dx, double dy, double dz, double speed, Operation<Boolean> original) {
        Vec3 shift = EffectOffset.at((ServerLevel) (Object) this, x, y, z);
        return original.call(player, type, overrideLimiter, x + shift.x, y + shift.y, z + shift.z, count, dx, dy, dz, speed);
    }

    @WrapMethod(method = "playSeededSound(Lnet/minecraft/world/entity/player/Player;DDDLnet/minecraft/core/Holder;Lnet/minecraft/sounds/SoundSource;FFJ)V")
    private void offgrid$shiftSound(@Nullable Player except, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch, long seed, Operation<Void> original) {
        // The shift is computed before deferring and captured by the lambda, so a deferred sound
        // plays at the position found now rather than one recomputed later.
        Vec3 shift = EffectOffset.at((ServerLevel) (Object) this, x, y, z);
        // When Transaction.defer takes the call it returns true and the sound is not played here;
        // otherwise it plays at once with the shifted position.
        if (Transaction.defer(() -> original.call(except, x + shift.x, y + shift.y, z + shift.z, sound, source, volume, pitch, seed))) return;
        original.call(except, x + shift.x, y + shift.y, z + shift.z, sound, source, volume, pitch, seed);
    }

    @WrapMethod(method = "gameEvent")
    private void offgrid$deferGameEvent(Holder<GameEvent> event, Vec3 position, GameEvent.Context context,
            Operation<Void> original) {
        // Game events are deferred the same way but get no position shift.
        if (Transaction.defer(() -> original.call(event, position, context))) return;
        original.call(event, position, context);
    }

    @WrapOperation(method = "tickChunk", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/block/state/BlockState;randomTick(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/core/BlockPos;Lnet/minecraft/util/RandomSource;)V"))
    private void offgrid$shiftRandomTick(BlockState state, ServerLevel level, BlockPos worldPos, RandomSource random, Operation<Void> original) {
        // Runs the random tick inside EffectOffset.run with this block's offset, so effects
        // emitted during the tick pick it up. State, level, position and random are passed on
        // unchanged.
        EffectOffset.run(EffectOffset.forBlock(level, worldPos, state), () -> original.call(state, level, worldPos, random));
    }

    @WrapOperation(method = "tickBlock", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/block/state/BlockState;tick(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/core/BlockPos;Lnet/minecraft/util/RandomSource;)V"))
    private void offgrid$shiftScheduledTick(BlockState state, ServerLevel level, BlockPos worldPos, RandomSource random, Operation<Void> original) {
        // Scheduled ticks get the same offset wrapping as random ticks.
        EffectOffset.run(EffectOffset.forBlock(level, worldPos, state), () -> original.call(state, level, worldPos, random));
    }
}
