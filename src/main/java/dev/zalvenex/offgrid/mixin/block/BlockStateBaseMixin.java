/*
 * Routes block state queries through offgrid data so that offsets, overlays and relocated signal
 * sources act as part of the world. Shape, collision and render offset results are shifted by
 * Offsets or cell offsets and unioned with overlay collision shapes. Neighbour shape updates,
 * replacement, survival and signal queries pass through Layers, Connections, MixedSlabs, Placement
 * and Signals. Neighbour changes are forwarded to each overlay in the notified cell. Every hook
 * reads the state through the shadowed method_26233 and mostly keeps the original result when no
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

import net.minecraft.class_1750;
import net.minecraft.class_1922;
import net.minecraft.class_1936;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3726;
import net.minecraft.class_4538;
import net.minecraft.class_4970;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_4970.class_4971.class)
public abstract class BlockStateBaseMixin {
    @Shadow protected abstract class_2680 method_26233();

    @ModifyReturnValue(
            method = "method_26172(Lnet/minecraft/class_1922;Lnet/minecraft/class_2338;Lnet/minecraft/class_3726;)Lnet/minecraft/class_265;",
            at = @At("RETURN"))
    private class_265 offgrid$offsetShape(class_265 original, class_1922 level, class_2338 pos, class_3726 context) {
        // An empty shape has nothing to move, so the Offsets lookup is skipped.
        if (original.method_1110()) return original;
        class_243 offset = Offsets.of(level, pos, method_26233());
        // A null offset leaves the shape alone. Otherwise the shape is moved by the offset's x, y
        // and z, so an offset of (0.25, 0, 0) moves a unit cube to span 0.25 to 1.25 on x.
        return offset == null ? original : original.method_1096(offset.field_1352, offset.field_1351, offset.field_1350);
    }

    @ModifyReturnValue(
            method = "method_26194(Lnet/minecraft/class_1922;Lnet/minecraft/class_2338;Lnet/minecraft/class_3726;)Lnet/minecraft/class_265;",
            at = @At("RETURN"))
    private class_265 offgrid$offgridCollision(class_265 original, class_1922 level, class_2338 pos, class_3726 context) {
        // Getters without an index keep their collision untouched.
        OffgridIndex index = OffgridIndex.of(level);
        if (index == null) return original;
        Cell cell = index.getCell(pos.method_10263(), pos.method_10264(), pos.method_10260());
        // A position without a cell returns the plain shape. So does a position where
        // OverlayContext is already active, which keeps a query made while an overlay runs from
        // adding the cell's overlays again.
        if (cell == null || OverlayContext.isActiveAt(level, pos)) return original;

        class_265 result = original;
        // Only the host state actually placed at the position is shifted by the cell offset.
        if (cell.offset() != null && !result.method_1110() && level.method_8320(pos).method_27852(this.method_26233().method_26204())) {
            result = result.method_1096(cell.offset().field_1352, cell.offset().field_1351, cell.offset().field_1350);
        }

        // Each overlay's non-empty collision shape is unioned in, so the result covers the host
        // and every overlay. Empty shapes skip the union.
        for (Overlay overlay : cell.overlays()) {
            class_265 collision = OverlayShapes.collision(level, pos, overlay, context);
            if (!collision.method_1110()) result = class_259.method_1084(result, collision);
        }

        return result;
    }

    @ModifyReturnValue(method = "method_26226", at = @At("RETURN"))
    private class_243 offgrid$renderOffset(class_243 original, class_1922 level, class_2338 pos) {
        // While Offsets reports suppression, the render offset stays exactly as computed before
        // this hook.
        if (Offsets.isSuppressed()) return original;
        class_243 offset = Offsets.of(level, pos, method_26233());
        // The cell offset is added to any existing one. For example, (0.1, 0, 0.1) plus (0.5, 0,
        // 0) gives (0.6, 0, 0.1).
        return offset == null ? original : original.method_1019(offset);
    }

    @ModifyVariable(method = "method_26191", at = @At("HEAD"), argsOnly = true)
    private class_2680 offgrid$seeCutNeighbour(class_2680 neighbour,
            @Local(argsOnly = true) class_1936 level,
            @Local(argsOnly = true, ordinal = 0) class_2338 pos,
            @Local(argsOnly = true, ordinal = 1) class_2338 neighbourPos) {
        // Connections.forShape replaces the neighbour state first and Layers.forShape then works
        // on that result. The rest of method_26191 sees only the final substituted state.
        return Layers.forShape(this.method_26233(), level, pos, neighbourPos,
                Connections.forShape(this.method_26233(), level, pos, neighbourPos, neighbour));
    }

    @ModifyReturnValue(method = "method_26166(Lnet/minecraft/class_1750;)Z", at = @At("RETURN"))
    private boolean offgrid$cutThroughLayer(boolean original, class_1750 context) {
        // The checks short-circuit in order: the original rule, then Layers.yields, then
        // MixedSlabs.canMergeInto. Each one is asked only when all earlier ones returned false.
        return original || Layers.yields(this.method_26233(), context) || MixedSlabs.canMergeInto(this.method_26233(), context);
    }

    @ModifyReturnValue(method = "method_26184", at = @At("RETURN"))
    private boolean offgrid$offgridSurvival(boolean original,
                                            net.minecraft.class_4538 level,
                                            net.minecraft.class_2338 pos) {
        // Placement.assistSurvival is only consulted when the original check fails, so it can turn
        // false into true but never the reverse.
        return original || Placement.assistSurvival(this.method_26233(), level, pos);
    }

    @Inject(
            method = "method_26181",
            at = @At("TAIL"))
    private void offgrid$notifyOverlays(class_1937 level,
                                        class_2338 pos,
                                        class_2248 block,
                                        class_2338 fromPos,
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
                        overlay.getState().method_26181(level, pos, block, fromPos, isMoving));
            }
        }
    }

    @ModifyReturnValue(method = "method_26195", at = @At("RETURN"))
    private int offgrid$overlaySignal(int original,
                                      class_1922 level,
                                      class_2338 pos,
                                      net.minecraft.class_2350 direction) {
        // Both signal hooks pass every result through Signals.adjust. The boolean flag tells it
        // whether the query came from method_26203 (true) or method_26195 (false).
        return Signals.adjust(this.method_26233(), level, pos, direction, false, original);
    }

    @ModifyReturnValue(method = "method_26203", at = @At("RETURN"))
    private int offgrid$overlayDirectSignal(int original,
                                            class_1922 level,
                                            class_2338 pos,
                                            net.minecraft.class_2350 direction) {
        return Signals.adjust(this.method_26233(), level, pos, direction, true, original);
    }

    // A block hosting a relocated signal source counts as a conductor.
    @ModifyReturnValue(method = "method_26212", at = @At("RETURN"))
    private boolean offgrid$conductRelocated(boolean original, class_1922 level, class_2338 pos) {
        // A true original is kept. A getter that is not a class_1937 cannot be checked, so it
        // keeps the original false.
        if (original || !(level instanceof class_1937 real)) return original;
        OffgridIndex index = OffgridIndex.of(real);
        // The empty-index check lets worlds without offgrid data skip the hostsRelocatedSource
        // lookup.
        return index != null && !index.isEmpty() && Offsets.hostsRelocatedSource(real, pos);
    }
}
