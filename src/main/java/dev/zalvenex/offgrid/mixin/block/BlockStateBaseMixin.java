/*
 * Routes block state queries through offgrid data so that offsets, overlays and relocated signal
 * sources act as part of the world. Shape, collision and render offset results are shifted by
 * Offsets or cell offsets and unioned with overlay collision shapes. Neighbour shape updates,
 * replacement, survival and signal queries pass through Layers, Connections, MixedSlabs, Placement
 * and Signals. Neighbour changes are forwarded to each overlay in the notified cell. Every hook
 * reads the state through the shadowed asState and mostly keeps the original result when no
 * offgrid data applies.
 */
package dev.zalvenex.offgrid.mixin.block;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.llamalad7.mixinextras.sugar.Local;

import dev.zalvenex.offgrid.slab.MixedSlabs;
import dev.zalvenex.offgrid.world.Cell;
import dev.zalvenex.offgrid.world.Cells;
import dev.zalvenex.offgrid.world.Connections;
import dev.zalvenex.offgrid.world.Layers;
import dev.zalvenex.offgrid.world.OffgridIndex;
import dev.zalvenex.offgrid.world.Offsets;
import dev.zalvenex.offgrid.world.Overlay;
import dev.zalvenex.offgrid.world.OverlayContext;
import dev.zalvenex.offgrid.world.OverlayShapes;
import dev.zalvenex.offgrid.world.Overlays;
import dev.zalvenex.offgrid.world.Placement;
import dev.zalvenex.offgrid.world.Signals;

import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(BlockBehaviour.BlockStateBase.class)
public abstract class BlockStateBaseMixin {
    @Shadow protected abstract BlockState asState();

    @ModifyReturnValue(
            method = "getShape(Lnet/minecraft/world/level/BlockGetter;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/phys/shapes/CollisionContext;)Lnet/minecraft/world/phys/shapes/VoxelShape;",
            at = @At("RETURN"))
    private VoxelShape offgrid$offsetShape(VoxelShape original, BlockGetter level, BlockPos pos, CollisionContext context) {
        // An empty shape has nothing to move, so the Offsets lookup is skipped.
        if (original.isEmpty()) return original;
        Vec3 offset = Offsets.of(level, pos, asState());
        // A null offset leaves the shape alone. Otherwise the shape is moved by the offset's x, y
        // and z, so an offset of (0.25, 0, 0) moves a unit cube to span 0.25 to 1.25 on x.
        return offset == null ? original : original.move(offset.x, offset.y, offset.z);
    }

    @ModifyReturnValue(
            method = "getCollisionShape(Lnet/minecraft/world/level/BlockGetter;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/phys/shapes/CollisionContext;)Lnet/minecraft/world/phys/shapes/VoxelShape;",
            at = @At("RETURN"))
    private VoxelShape offgrid$offgridCollision(VoxelShape original, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Getters without an index keep their collision untouched.
        OffgridIndex index = OffgridIndex.of(level);
        if (index == null) return original;
        Cell cell = index.getCell(pos.getX(), pos.getY(), pos.getZ());
        // A position without a cell returns the plain shape. So does a position where
        // OverlayContext is already active, which keeps a query made while an overlay runs from
        // adding the cell's overlays again.
        if (cell == null || OverlayContext.isActiveAt(level, pos)) return original;

        VoxelShape result = original;
        // Only the host state actually placed at the position is shifted by the cell offset.
        if (cell.offset() != null && !result.isEmpty() && level.getBlockState(pos).is(this.asState().getBlock())) {
            result = result.move(cell.offset().x, cell.offset().y, cell.offset().z);
        }

        // Each overlay's non-empty collision shape is unioned in, so the result covers the host
        // and every overlay. Empty shapes skip the union.
        for (Overlay overlay : cell.overlays()) {
            VoxelShape collision = OverlayShapes.collision(level, pos, overlay, context);
            if (!collision.isEmpty()) result = Shapes.or(result, collision);
        }

        return result;
    }

    @ModifyReturnValue(method = "getOffset", at = @At("RETURN"))
    private Vec3 offgrid$renderOffset(Vec3 original, BlockGetter level, BlockPos pos) {
        // While Offsets reports suppression, the render offset stays exactly as computed before
        // this hook.
        if (Offsets.isSuppressed()) return original;
        Vec3 offset = Offsets.of(level, pos, asState());
        // The cell offset is added to any existing one. For example, (0.1, 0, 0.1) plus (0.5, 0,
        // 0) gives (0.6, 0, 0.1).
        return offset == null ? original : original.add(offset);
    }

    @ModifyVariable(method = "updateShape", at = @At("HEAD"), argsOnly = true)
    private BlockState offgrid$seeCutNeighbour(BlockState neighbour,
            @Local(argsOnly = true) LevelAccessor level,
            @Local(argsOnly = true, ordinal = 0) BlockPos pos,
            @Local(argsOnly = true, ordinal = 1) BlockPos neighbourPos) {
        // Connections.forShape replaces the neighbour state first and Layers.forShape then works
        // on that result. The rest of updateShape sees only the final substituted state.
        return Layers.forShape(this.asState(), level, pos, neighbourPos,
                Connections.forShape(this.asState(), level, pos, neighbourPos, neighbour));
    }

    @ModifyReturnValue(method = "canBeReplaced(Lnet/minecraft/world/item/context/BlockPlaceContext;)Z", at = @At("RETURN"))
    private boolean offgrid$cutThroughLayer(boolean original, BlockPlaceContext context) {
        // The checks short-circuit in order: the original rule, then Layers.yields, then
        // MixedSlabs.canMergeInto. Each one is asked only when all earlier ones returned false.
        return original || Layers.yields(this.asState(), context) || MixedSlabs.canMergeInto(this.asState(), context);
    }

    @ModifyReturnValue(method = "canSurvive", at = @At("RETURN"))
    private boolean offgrid$offgridSurvival(boolean original,
                                            LevelReader level,
                                            BlockPos pos) {
        // Placement.assistSurvival is only consulted when the original check fails, so it can turn
        // false into true but never the reverse.
        return original || Placement.assistSurvival(this.asState(), level, pos);
    }

    @Inject(
            method = "handleNeighborChanged",
            at = @At("TAIL"))
    private void offgrid$notifyOverlays(Level level,
                                        BlockPos pos,
                                        Block block,
                                        BlockPos fromPos,
                                        boolean isMoving,
                                        CallbackInfo ci) {
        // This runs after the original neighbour handling. A null cell means there are no overlays
        // to notify.
        Cell cell = Overlays.notifiedCell(level, pos);
        if (cell == null) return;

        for (Overlay overlay : cell.overlays()) {
            // Overlays the cell lists but that Cells.contains does not place at this position get
            // no notice. The rest receive the host's exact arguments on their own state, inside
            // OverlayContext.run.
            if (Cells.contains(level, pos, overlay)) {
                OverlayContext.run(level, pos, overlay, () ->
                        overlay.getState().handleNeighborChanged(level, pos, block, fromPos, isMoving));
            }
        }
    }

    @ModifyReturnValue(method = "getSignal", at = @At("RETURN"))
    private int offgrid$overlaySignal(int original,
                                      BlockGetter level,
                                      BlockPos pos,
                                      Direction direction) {
        // Both signal hooks pass every result through Signals.adjust. The boolean flag tells it
        // whether the query came from getDirectSignal (true) or getSignal (false).
        return Signals.adjust(this.asState(), level, pos, direction, false, original);
    }

    @ModifyReturnValue(method = "getDirectSignal", at = @At("RETURN"))
    private int offgrid$overlayDirectSignal(int original,
                                            BlockGetter level,
                                            BlockPos pos,
                                            Direction direction) {
        return Signals.adjust(this.asState(), level, pos, direction, true, original);
    }

    // A block hosting a relocated signal source counts as a conductor.
    @ModifyReturnValue(method = "isRedstoneConductor", at = @At("RETURN"))
    private boolean offgrid$conductRelocated(boolean original, BlockGetter level, BlockPos pos) {
        // A true original is kept. A getter that is not a Level cannot be checked, so it
        // keeps the original false.
        if (original || !(level instanceof Level real)) return original;
        OffgridIndex index = OffgridIndex.of(real);
        // The empty-index check lets worlds without offgrid data skip the hostsRelocatedSource
        // lookup.
        return index != null && !index.isEmpty() && Offsets.hostsRelocatedSource(real, pos);
    }
}
