/*
 * Replaces the state a block update packet carries once either constructor has finished, using
 * Cells.realState for the packet position. The getter constructor swaps when OverlayContext
 * reports an active overlay at that level and position; the explicit-state constructor swaps only
 * when the current frame belongs to a ServerLevel and its host equals the packet position.
 */
package dev.zalvenex.offgrid.mixin.server;

import dev.zalvenex.offgrid.world.Cells;
import dev.zalvenex.offgrid.world.OverlayContext;

import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Both packet constructors send the real state instead of the host block while an overlay is active. */
@Mixin(ClientboundBlockUpdatePacket.class)
public abstract class ClientboundBlockUpdatePacketMixin {

    @Shadow @Final @Mutable private BlockState blockState;

    @Inject(method = "<init>(Lnet/minecraft/world/level/BlockGetter;Lnet/minecraft/core/BlockPos;)V",
            at = @At("TAIL"))
    private void offgrid$sendRealState(BlockGetter getter, BlockPos pos, CallbackInfo ci) {
        // A getter that is not a Level is left alone, since both the overlay check and
        // Cells.realState take a level.
        if (getter instanceof Level level && OverlayContext.isActiveAt(level, pos)) {
            this.blockState = Cells.realState(level, pos);
        }
    }

    @Inject(method = "<init>(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;)V",
            at = @At("TAIL"))
    private void offgrid$sendRealGivenState(BlockPos pos, BlockState state, CallbackInfo ci) {
        OverlayContext.Frame frame = OverlayContext.current();
        // Without a current frame, or for any position other than the frame's host, the given
        // state is sent unchanged.
        if (frame != null && frame.getLevel() instanceof ServerLevel level
                && frame.getHost().equals(pos)) {
            this.blockState = Cells.realState(level, pos);
        }
    }
}
