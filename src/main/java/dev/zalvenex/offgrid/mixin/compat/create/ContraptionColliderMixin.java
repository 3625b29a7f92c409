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

import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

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
    private static void offgrid$carriedOverlayShapes(Level level, Contraption contraption, AABB localBox, Shapes.DoubleLineConsumer out, CallbackInfo ci) {
        // Runs at TAIL, so Create's own shapes are already in out and each carried shape is added
        // after them.
        for (VoxelShape shape : offgrid$carriedShapes(contraption, localBox)) shape.forAllBoxes(out);
    }

    // create only tests the host blocks, so also stop the contraption at solid overlays its breakers can't take
    @Inject(method = "isCollidingWithWorld", at = @At("RETURN"), cancellable = true, remap = false)
    private static void offgrid$collideWithOverlays(Level level, TranslatingContraption contraption, BlockPos anchor, Direction movement, CallbackInfoReturnable<Boolean> cir) {
        // A true result already stops the move, so overlays are only checked when Create found
        // nothing in the way.
        if (cir.getReturnValueZ()) return;
        for (BlockPos local : contraption.getOrCreateColliders(level, movement)) {
            // Collider positions are contraption-local; adding the anchor gives the world cell the
            // collider is about to enter.
            BlockPos target = local.offset(anchor);
            if (!Cells.hasOverlays(level, target)) continue;
            StructureTemplate.StructureBlockInfo info = contraption.getBlocks().get(local);
            // The behaviour is looked up by the collider block's state, and a missing block entry
            // leaves it null, so every solid overlay in that cell blocks.
            MovementBehaviour behaviour = info == null ? null : MovementBehaviour.REGISTRY.get(info.state());
            for (Overlay overlay : Cells.overlays(level, target)) {
                // An overlay with an empty collision shape never blocks.
                if (OverlayShapes.collision(level, target, overlay).isEmpty()) continue;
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
    private static List<VoxelShape> offgrid$carriedShapes(Contraption contraption, AABB localBox) {
        // Returns an empty list for a contraption that isn't CarriedCells or carries no cells, so
        // Create's shape set stays unchanged.
        if (!(contraption instanceof CarriedCells carried) || carried.offgrid$getCarriedCells().isEmpty()) return List.of();
        // Only cells whose unit box passes the intersects test against reach, a box built from
        // localBox with 2.0, add shapes, so cells far from the query box add nothing.
        AABB reach = localBox.inflate(2.0);
        List<VoxelShape> shapes = new ArrayList<>();
        for (Map.Entry<BlockPos, AssembledCell> entry : carried.offgrid$getCarriedCells().entrySet()) {
            BlockPos local = entry.getKey();
            if (!reach.intersects(new AABB(local))) continue;
            StructureTemplate.StructureBlockInfo info = contraption.getBlocks().get(local);
            // A cell with no block entry uses Blocks.AIR's default state as its host,
            // so Blocklogging always has a host to test against.
            BlockState host = info == null ? Blocks.AIR.defaultBlockState() : info.state();
            for (AssembledCell.AssembledOverlay overlay : entry.getValue().overlays()) {
                // A non-null cut gives the logged collision shape for this host; otherwise the
                // overlay's plain collision shape, shifted by its offset within the cell, is used.
                Blocklogging.Blocklog cut = Blocklogging.of(overlay.state(), host, overlay.offset());
                VoxelShape shape = cut != null ? cut.collision()
                        : overlay.state().getCollisionShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO).move(overlay.offset().x, overlay.offset().y, overlay.offset().z);
                // Empty shapes are dropped, and the rest move from cell space to contraption space
                // by the cell's coordinates: a cell at (3,1,-2) shifts its shape by (3,1,-2).
                if (!shape.isEmpty()) shapes.add(shape.move(local.getX(), local.getY(), local.getZ()));
            }
        }
        return shapes;
    }
}
