/*
 * Redirects a level's reads and writes at positions where an overlay context is active. Each hook
 * asks OverlayContext.at for a frame. When that frame has an overlay, block state, fluid and block
 * entity reads answer from the overlay, and block writes go to Overlays.applyState against the
 * frame's host. Otherwise reads fall back to connection views, mixed slab halves, viewed block
 * entities and focused overlays, and Overlays may refuse writes. Each level also owns one
 * OffgridIndex, exposed through OffgridIndexHolder.
 */
package dev.zalvenex.offgrid.mixin.world;

import dev.zalvenex.offgrid.slab.MixedSlabs;
import dev.zalvenex.offgrid.world.BlockEntities;
import dev.zalvenex.offgrid.world.Connections;
import dev.zalvenex.offgrid.world.OffgridIndex;
import dev.zalvenex.offgrid.world.OffgridIndexHolder;
import dev.zalvenex.offgrid.world.OverlayContext;
import dev.zalvenex.offgrid.world.OverlayFocus;
import dev.zalvenex.offgrid.world.Overlays;

import net.minecraft.world.level.Level;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Substitutes the active overlay in block state, fluid, block entity reads and block writes. */
@Mixin(Level.class)
public abstract class LevelMixin implements OffgridIndexHolder {
    /**
     * Created with the level and final, so every caller of offgrid$getIndex on the same level
     * shares one index.
     */
    @Unique
    private final OffgridIndex offgrid$index = new OffgridIndex();

    @Override
    public OffgridIndex offgrid$getIndex() {
        return this.offgrid$index;
    }

    /**
     * Precedence is fixed: an overlay frame wins, then a connection view, then a viewed mixed slab
     * half. When none applies, the real state is read as usual.
     */
    @Inject(method = "getBlockState", at = @At("HEAD"), cancellable = true)
    private void offgrid$overlayState(BlockPos pos, CallbackInfoReturnable<BlockState> cir) {
        OverlayContext.Frame frame = OverlayContext.at((Level) (Object) this, pos);
        if (frame != null && frame.getOverlay() != null) {
            cir.setReturnValue(frame.getOverlay().getState());
            return;
        }

        // Otherwise a connection view or a viewed mixed slab half takes precedence over the real state.
        BlockState viewed = Connections.viewedAt((Level) (Object) this, pos);
        if (viewed != null) {
            cir.setReturnValue(viewed);
            return;
        }

        // Unlike the other lookups, this one is keyed by position alone, not by level.
        BlockState half = MixedSlabs.viewedHalf(pos);
        if (half != null) {
            cir.setReturnValue(half);
        }
    }

    @Inject(method = "getFluidState", at = @At("HEAD"), cancellable = true)
    private void offgrid$overlayFluid(BlockPos pos, CallbackInfoReturnable<FluidState> cir) {
        // Only the overlay case is handled here; connection views and slab halves do not change
        // the reported fluid.
        OverlayContext.Frame frame = OverlayContext.at((Level) (Object) this, pos);
        if (frame != null && frame.getOverlay() != null) {
            // The fluid is derived from the overlay's block state through getFluidState, so fluid
            // reads stay consistent with state reads.
            cir.setReturnValue(frame.getOverlay().getState().getFluidState());
        }
    }

    /**
     * Targets the four-argument setBlock overload. flags is passed on to applyState, while
     * recursionLeft is not used by this hook.
     */
    @Inject(method = "setBlock(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;II)Z", at = @At("HEAD"), cancellable = true)
    private void offgrid$overlaySetBlock(BlockPos pos, BlockState state, int flags, int recursionLeft, CallbackInfoReturnable<Boolean> cir) {
        Level level = (Level) (Object) this;
        OverlayContext.Frame frame = OverlayContext.at(level, pos);
        if (frame != null && frame.getOverlay() != null) {
            // Writes inside an overlay context are applied to the overlay instead of the host.
            cir.setReturnValue(Overlays.applyState(level, frame.getHost(), frame.getOverlay(), state, flags));
            return;
        }
        // Changes the overlays refuse are reported as not made.
        if (Overlays.refusesChange(level, pos, state)) {
            cir.setReturnValue(false);
        }
    }

    /**
     * HEAD pass: an overlay frame materializes a block entity for its host, and failing that
     * BlockEntities.viewedAt may supply one.
     */
    @Inject(method = "getBlockEntity", at = @At("HEAD"), cancellable = true)
    private void offgrid$overlayBlockEntity(BlockPos pos, CallbackInfoReturnable<BlockEntity> cir) {
        Level level = (Level) (Object) this;
        OverlayContext.Frame frame = OverlayContext.at(level, pos);
        if (frame != null && frame.getOverlay() != null) {
            // materialize receives the level and the frame's host, not pos.
            cir.setReturnValue(frame.getOverlay().materialize(level, frame.getHost()));
            return;
        }
        BlockEntity viewed = BlockEntities.viewedAt(pos);
        if (viewed != null) {
            cir.setReturnValue(viewed);
        }
    }

    /**
     * This hook is reached only when the HEAD hook did not answer. It fills a null vanilla result
     * with the focused overlay's block entity and never replaces a non-null result.
     */
    @Inject(method = "getBlockEntity", at = @At("RETURN"), cancellable = true)
    private void offgrid$focusedOverlayBlockEntity(BlockPos pos, CallbackInfoReturnable<BlockEntity> cir) {
        if (cir.getReturnValue() != null) {
            return;
        }

        BlockEntity focused = OverlayFocus.blockEntityAt((Level) (Object) this, pos);
        if (focused != null) {
            cir.setReturnValue(focused);
        }
    }

    /**
     * The call is skipped entirely while an overlay context is active at pos; elsewhere it runs
     * normally.
     */
    @Inject(method = "removeBlockEntity", at = @At("HEAD"), cancellable = true)
    private void offgrid$keepHostBlockEntity(BlockPos pos, CallbackInfo ci) {
        if (OverlayContext.isActiveAt((Level) (Object) this, pos)) {
            ci.cancel();
        }
    }
}
