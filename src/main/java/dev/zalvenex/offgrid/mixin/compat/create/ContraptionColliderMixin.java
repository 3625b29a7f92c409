/*
 * Extends Create's contraption collider in two ways. Overlays a contraption carries add their
 * shapes to the shapes Create gathers for a contraption-local box. Overlays standing in the world
 * can stop a translating contraption. Carried shapes are built from the AssembledCell map, using
 * the host state from the contraption's block map to cut blocklogged overlays. A world overlay
 * blocks only if its collision shape isn't empty and the breaking behaviour at that collider, if
 * there is one, can't break it.
 */
package dev.zalvenex.offgrid.mixin.compat.create;

import com.simibubi.create.api.behaviour.movement.MovementBehaviour;
import com.simibubi.create.content.contraptions.Contraption;
import com.simibubi.create.content.contraptions.ContraptionCollider;
import com.simibubi.create.content.contraptions.TranslatingContraption;
import com.simibubi.create.content.kinetics.base.BlockBreakingMovementBehaviour;

import dev.zalvenex.offgrid.compat.create.CarriedCells;
import dev.zalvenex.offgrid.platform.condition.IfModPresent;
import dev.zalvenex.offgrid.world.AssembledCell;
import dev.zalvenex.offgrid.world.Blocklogging;
import dev.zalvenex.offgrid.world.Cells;
import dev.zalvenex.offgrid.world.Overlay;
import dev.zalvenex.offgrid.world.OverlayContext;
import dev.zalvenex.offgrid.world.OverlayShapes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2682;
import net.minecraft.class_3499;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@IfModPresent("create")
@Pseudo
@Mixin(ContraptionCollider.class)
public abstract class ContraptionColliderMixin {
    @Inject(method = "getPotentiallyCollidedShapes", at = @At("TAIL"), remap = false)
    private static void offgrid$carriedOverlayShapes(class_1937 level, Contraption contraption, class_238 localBox, class_259.class_260 out, CallbackInfo ci) {
        // Runs at TAIL, so Create's own shapes are already in out and each carried shape is added
        // after them.
        for (class_265 shape : offgrid$carriedShapes(contraption, localBox)) shape.method_1089(out);
    }

    // create only tests the host blocks, so also stop the contraption at solid overlays its breakers can't take
    @Inject(method = "isCollidingWithWorld", at = @At("RETURN"), cancellable = true, remap = false)
    private static void offgrid$collideWithOverlays(class_1937 level, TranslatingContraption contraption, class_2338 anchor, class_2350 movement, CallbackInfoReturnable<Boolean> cir) {
        // A true result already stops the move, so overlays are only checked when Create found
        // nothing in the way.
        if (cir.getReturnValueZ()) return;
        for (class_2338 local : contraption.getOrCreateColliders(level, movement)) {
            // Collider positions are contraption-local; adding the anchor gives the world cell the
            // collider is about to enter.
            class_2338 target = local.method_10081(anchor);
            if (!Cells.hasOverlays(level, target)) continue;
            class_3499.class_3501 info = contraption.getBlocks().get(local);
            // The behaviour is looked up by the collider block's state, and a missing block entry
            // leaves it null, so every solid overlay in that cell blocks.
            MovementBehaviour behaviour = info == null ? null : MovementBehaviour.REGISTRY.get(info.comp_1342());
            for (Overlay overlay : Cells.overlays(level, target)) {
                // An overlay with an empty collision shape never blocks.
                if (OverlayShapes.collision(level, target, overlay).method_1110()) continue;
                // canBreak is called through OverlayContext.call with the overlay's own state, and
                // an overlay the breaker can take is skipped instead of stopping the contraption.
                if (behaviour instanceof BlockBreakingMovementBehaviour breaking
                        && OverlayContext.call(level, target, overlay, () -> breaking.canBreak(level, target, overlay.getState()))) continue;
                // The first solid overlay that can't be broken decides the result, and no further
                // colliders are checked.
                cir.setReturnValue(true);
                return;
            }
        }
    }

    @Unique
    private static List<class_265> offgrid$carriedShapes(Contraption contraption, class_238 localBox) {
        // Returns an empty list for a contraption that isn't CarriedCells or carries no cells, so
        // Create's shape set stays unchanged.
        if (!(contraption instanceof CarriedCells carried) || carried.offgrid$getCarriedCells().isEmpty()) return List.of();
        // Only cells whose unit box passes the method_994 test against reach, a box built from
        // localBox with 2.0, add shapes, so cells far from the query box add nothing.
        class_238 reach = localBox.method_1014(2.0);
        List<class_265> shapes = new ArrayList<>();
        for (Map.Entry<class_2338, AssembledCell> entry : carried.offgrid$getCarriedCells().entrySet()) {
            class_2338 local = entry.getKey();
            if (!reach.method_994(new class_238(local))) continue;
            class_3499.class_3501 info = contraption.getBlocks().get(local);
            // A cell with no block entry uses class_2246.field_10124's default state as its host,
            // so Blocklogging always has a host to test against.
            class_2680 host = info == null ? class_2246.field_10124.method_9564() : info.comp_1342();
            for (AssembledCell.AssembledOverlay overlay : entry.getValue().overlays()) {
                // A non-null cut gives the logged collision shape for this host; otherwise the
                // overlay's plain collision shape, shifted by its offset within the cell, is used.
                Blocklogging.Blocklog cut = Blocklogging.of(overlay.state(), host, overlay.offset());
                class_265 shape = cut != null ? cut.collision()
                        : overlay.state().method_26220(class_2682.field_12294, class_2338.field_10980).method_1096(overlay.offset().field_1352, overlay.offset().field_1351, overlay.offset().field_1350);
                // Empty shapes are dropped, and the rest move from cell space to contraption space
                // by the cell's coordinates: a cell at (3,1,-2) shifts its shape by (3,1,-2).
                if (!shape.method_1110()) shapes.add(shape.method_1096(local.method_10263(), local.method_10264(), local.method_10260()));
            }
        }
        return shapes;
    }
}
