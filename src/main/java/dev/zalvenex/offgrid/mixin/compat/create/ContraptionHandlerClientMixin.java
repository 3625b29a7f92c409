/*
 * On the client, extends Create's contraption ray trace and right-click handling to overlays
 * carried on contraptions. The ray trace wrapper clips the carried overlays in local space and may
 * replace Create's hit with a CarriedOverlayHit. It then stores the result on the entity through
 * ContraptionCarrier. Both click wrappers read that stored hit, and when it points at the clicked
 * position they bypass Create's special and host interactions and may send a UseCarriedOverlay
 * packet. They therefore rely on rayTraceContraption having run for the same entity before the
 * click arrives.
 */
package dev.zalvenex.offgrid.mixin.compat.create;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import com.simibubi.create.content.contraptions.Contraption;
import com.simibubi.create.content.contraptions.ContraptionHandlerClient;

import dev.zalvenex.offgrid.compat.create.CarriedCells;
import dev.zalvenex.offgrid.compat.create.CarriedOverlayHit;
import dev.zalvenex.offgrid.compat.create.CarriedOverlays;
import dev.zalvenex.offgrid.compat.create.ContraptionCarrier;
import dev.zalvenex.offgrid.network.OffgridNetwork;
import dev.zalvenex.offgrid.network.UseCarriedOverlay;
import dev.zalvenex.offgrid.platform.condition.IfModPresent;
import dev.zalvenex.offgrid.world.AssembledCell;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@IfModPresent("create")
@Pseudo
@Mixin(ContraptionHandlerClient.class)
public abstract class ContraptionHandlerClientMixin {
    // clips the carried overlays in contraption space against create's hit and remembers the winner
    // for the click handlers below
    @ModifyReturnValue(method = "rayTraceContraption", at = @At("RETURN"), remap = false)
    private static @Nullable BlockHitResult offgrid$clipCarriedOverlays(@Nullable BlockHitResult hit, Vec3 origin, Vec3 target, AbstractContraptionEntity entity) {
        // Every contraption entity implements ContraptionCarrier through the entity mixin, so this
        // cast holds whenever that mixin is applied.
        ContraptionCarrier carrier = (ContraptionCarrier) entity;
        CarriedCells carried = carrier.offgrid$getCarried();
        if (carried == null || carried.offgrid$getCarriedCells().isEmpty()) {
            // The hit is stored even when nothing is carried, so an earlier CarriedOverlayHit
            // can't be matched by a later click.
            carrier.offgrid$setLastHit(hit);
            return hit;
        }
        // offgrid$getCarried only returns the contraption itself, so the cast back to Contraption
        // holds.
        Contraption contraption = (Contraption) carried;
        // Cells without a block entry are left out of this host map, while the collider and
        // renderer fall back to a default state for them.
        Map<BlockPos, BlockState> hosts = new HashMap<>();
        for (BlockPos local : carried.offgrid$getCarriedCells().keySet()) {
            StructureTemplate.StructureBlockInfo info = contraption.getBlocks().get(local);
            if (info != null) hosts.put(local, info.state());
        }
        // Origin and target are moved into contraption space first because carried cells are keyed
        // by local position; Create's hit goes in too, so clip can weigh the overlays against it.
        BlockHitResult best = CarriedOverlays.clip(carried, hosts, carrier.offgrid$toLocal(origin), carrier.offgrid$toLocal(target), hit);
        carrier.offgrid$setLastHit(best);
        return best;
    }

    // a click on a carried overlay never reaches the host block's interaction; it is sent to the server
    // as a use of that overlay instead
    @WrapOperation(
            method = "rightClickingOnContraptionsGetsHandledLocally",
            at = @At(value = "INVOKE", target = "Lcom/simibubi/create/content/contraptions/AbstractContraptionEntity;handlePlayerInteraction", remap = false),
            remap = false,
            require = 0
    )
    private static boolean offgrid$useCarriedOverlay(AbstractContraptionEntity entity, Player player, BlockPos clickedBlock, Direction side, InteractionHand interactionHand, Operation<Boolean> original) {
        // Non-null only when the last trace on this entity ended on a carried overlay at
        // clickedBlock.
        CarriedOverlayHit hit = offgrid$carriedHit(entity, clickedBlock);
        // not our block, pass through to create
        if (hit == null) return original.call(entity, player, clickedBlock, side, interactionHand);
        // our block: never fire the host, and only send the use packet when the overlay actually reacts, so an inert carried cell costs no traffic
        CarriedCells carried = ((ContraptionCarrier) entity).offgrid$getCarried();
        // The overlay is found by the hit's index into the cell's overlay list, and the packet
        // carries the entity, the clicked position and that same index so the server can pick out
        // that overlay.
        if (carried != null
                && CarriedOverlays.isUsable(carried.offgrid$getCarriedCells().get(clickedBlock).overlays().get(hit.getIndex()).state()))
            OffgridNetwork.sendToServer(OffgridNetwork.USE_CARRIED, new UseCarriedOverlay(entity.getId(), clickedBlock.asLong(), hit.getIndex()));
        // The host's handlePlayerInteraction is never called for a carried-overlay hit, and false
        // is returned in place of its result whether or not a packet was sent.
        return false;
    }

    // skip create's special interactions for our blocks so the click stays with the interaction branch
    @WrapOperation(
            method = "rightClickingOnContraptionsGetsHandledLocally",
            at = @At(value = "INVOKE", target = "Lcom/simibubi/create/content/contraptions/ContraptionHandlerClient;handleSpecialInteractions", remap = false),
            remap = false,
            require = 0
    )
    private static boolean offgrid$skipSpecialInteractions(AbstractContraptionEntity entity, Player player, BlockPos interactedPos, Direction face, InteractionHand hand, Operation<Boolean> original) {
        // Uses the same stored-hit test as the interaction wrapper, so both branches agree on
        // whether a click belongs to a carried overlay.
        return offgrid$carriedHit(entity, interactedPos) == null
                && original.call(entity, player, interactedPos, face, hand);
    }

    @Unique
    private static @Nullable CarriedOverlayHit offgrid$carriedHit(AbstractContraptionEntity entity, BlockPos pos) {
        // Matching is by position alone: only a CarriedOverlayHit whose block position equals pos
        // counts, and any other stored hit, including Create's own, gives null.
        return ((ContraptionCarrier) entity).offgrid$getLastHit() instanceof CarriedOverlayHit hit && hit.getBlockPos().equals(pos) ? hit : null;
    }
}
