package dev.zalvenex.offgrid.mixin.compat.create;

import com.simibubi.create.api.behaviour.movement.MovementBehaviour;
import com.simibubi.create.content.contraptions.behaviour.MovementContext;
import com.simibubi.create.content.kinetics.base.BlockBreakingMovementBehaviour;

import dev.zalvenex.offgrid.platform.condition.IfModPresent;
import dev.zalvenex.offgrid.world.Cells;
import dev.zalvenex.offgrid.world.Overlays;

import net.minecraft.world.level.Level;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@IfModPresent("create")
@Pseudo
@Mixin(BlockBreakingMovementBehaviour.class)
public abstract class BlockBreakingMovementBehaviourMixin {
    @Shadow(remap = false)
    public abstract boolean canBreak(Level level, BlockPos pos, BlockState state);

    // create only breaks the host block, so an overlay in front of it is unreachable from a moving
    // contraption: strip empty-host cells here, strip the rest in destroyBlock
    @Inject(method = "visitNewPosition", at = @At("HEAD"), remap = false)
    private void offgrid$breakOverlaysInEmptyCell(MovementContext context, BlockPos pos, CallbackInfo ci) {
        // Runs only on a server level and only for cells that hold overlays, so a plain position
        // returns at once.
        if (!(context.world instanceof ServerLevel level) || !Cells.hasOverlays(level, pos)) return;
        BlockState real = Cells.realState(level, pos);
        // A host that fails both tests is left alone here and handled by the destroyBlock hook
        // once Create breaks it.
        if (real.isAir() || real.canBeReplaced()) offgrid$harvest(context, level, pos);
    }

    // once the host block is destroyed, take its overlays with it
    @Inject(method = "destroyBlock", at = @At("TAIL"), remap = false)
    private void offgrid$breakOverlaysWithHost(MovementContext context, BlockPos pos, CallbackInfo ci) {
        if (!(context.world instanceof ServerLevel level) || !Cells.hasOverlays(level, pos)) return;
        // Runs at TAIL, after Create's own destroy logic, so the host is handled before its
        // overlays are stripped.
        offgrid$harvest(context, level, pos);
    }

    @Unique
    private void offgrid$harvest(MovementContext context, ServerLevel level, BlockPos pos) {
        // An overlay this behaviour couldn't break as a block stays in the cell, and each drop
        // goes through dropItem with the contraption's context.
        Overlays.harvest(level, pos,
                state -> canBreak(level, pos, state),
                stack -> ((MovementBehaviour) this).dropItem(context, stack));
    }
}
