/*
 * Handles overlays inside cells carried by a ContraptionCarrier entity: ray hits against them,
 * toggling them on request, and applying synced cell changes. A use request rebuilds the cell
 * immutably, stores it in the carrier's map, and sends the new cell to nearby players. The apply
 * step mirrors those updates into another level's copy of the map. Both paths drop block entities
 * cached under overlays that no longer exist.
 */
package dev.zalvenex.offgrid.compat.create;

import dev.zalvenex.offgrid.network.CarriedCellSync;
import dev.zalvenex.offgrid.network.OffgridNetwork;
import dev.zalvenex.offgrid.network.UseCarriedOverlay;
import dev.zalvenex.offgrid.world.AssembledCell;
import dev.zalvenex.offgrid.world.Blocklogging;
import dev.zalvenex.offgrid.world.Players;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

public final class CarriedOverlays {
    /**
     * Compared against squared entity distances, so players within 160 blocks of the carrier
     * receive syncs.
     */
    private static final double TRACKING_RANGE_SQR = 160.0 * 160.0;

    private CarriedOverlays() {
    }

    /**
     * Starts from the plain block hit and tests every overlay of every carried cell in local
     * coordinates, keeping whichever hit has the smaller squared distance from localFrom. Because
     * the comparison is strict, a tie keeps the earlier result, and the block hit wins over an
     * overlay at equal distance. An overlay win returns a CarriedOverlayHit with the overlay's
     * index.
     */
    @Nullable
    public static BlockHitResult clip(
        CarriedCells carried,
        Map<BlockPos, BlockState> hosts,
        Vec3 localFrom,
        Vec3 localTo,
        @Nullable BlockHitResult blocks
    ) {
        BlockHitResult best = blocks;
        double nearest = blocks == null ? Double.MAX_VALUE : blocks.getLocation().distanceToSqr(localFrom);

        for (Map.Entry<BlockPos, AssembledCell> entry : carried.offgrid$getCarriedCells().entrySet()) {
            BlockPos local = entry.getKey();
            List<AssembledCell.AssembledOverlay> overlays = entry.getValue().overlays();
            for (int index = 0; index < overlays.size(); index++) {
                VoxelShape shape = outline(overlays.get(index), hosts.get(local));
                // Empty outlines are skipped without a raycast; the others are cast with the
                // cell's local position as the block position.
                BlockHitResult hit = shape.isEmpty() ? null : shape.clip(localFrom, localTo, local);
                if (hit == null) {
                    continue;
                }

                double distance = hit.getLocation().distanceToSqr(localFrom);
                if (distance < nearest) {
                    nearest = distance;
                    best = new CarriedOverlayHit(hit.getLocation(), hit.getDirection(), local, index);
                }
            }
        }

        return best;
    }

    /**
     * Only states whose block is a LeverBlock and which have the POWERED property can be
     * toggled.
     */
    public static boolean isUsable(BlockState state) {
        return state.getBlock() instanceof LeverBlock && state.hasProperty(BlockStateProperties.POWERED);
    }

    /**
     * Each check returns silently on failure: the entity must be a carrier with carried cells, the
     * cell must exist, the index must be in range, the player must be close enough, and the
     * overlay must be usable. Only after all of these pass does the method toggle POWERED,
     * replace the cell, play a sound and sync the change.
     */
    public static void use(UseCarriedOverlay packet, ServerPlayer player) {
        Entity entity = player.level().getEntity(packet.entity());
        if (!(entity instanceof ContraptionCarrier carrier)) {
            return;
        }

        CarriedCells carried = carrier.offgrid$getCarried();
        BlockPos local = BlockPos.of(packet.pos());
        AssembledCell cell = carried == null ? null : carried.offgrid$getCarriedCells().get(local);
        if (cell == null || packet.index() < 0 || packet.index() >= cell.overlays().size()) {
            return;
        }

        Vec3 global = carrier.offgrid$toGlobal(Vec3.atCenterOf(local));
        // Distance is measured from the block centre converted to world space. For example, a
        // reach of 4.5 allows a squared distance up to 6.5² = 42.25.
        if (player.distanceToSqr(global) > Math.pow(Players.reach(player) + 2.0, 2.0)) {
            return;
        }

        AssembledCell.AssembledOverlay overlay = cell.overlays().get(packet.index());
        if (!isUsable(overlay.state())) {
            return;
        }

        BlockState toggled = overlay.state().cycle(BlockStateProperties.POWERED);
        List<AssembledCell.AssembledOverlay> overlays = new ArrayList<>(cell.overlays());
        // The overlay list is copied so one entry can be replaced. The new cell then stores an
        // unmodifiable copy, so earlier holders of the old cell never see the change.
        overlays.set(packet.index(), new AssembledCell.AssembledOverlay(toggled, overlay.offset(), overlay.tag(), overlay.trigger()));

        AssembledCell changed = new AssembledCell(cell.origin(), cell.offset(), List.copyOf(overlays));
        carried.offgrid$getCarriedCells().put(local, changed);
        // The block entity was cached under the old overlay key, which no longer appears in the
        // rebuilt cell, so it is removed.
        carried.offgrid$getCarriedBlockEntities().remove(overlay);

        Level level = player.level();
        // Pitch is 0.6 when the toggled state has POWERED true and 0.5 when it is false.
        level.playSound(
            null,
            global.x,
            global.y,
            global.z,
            SoundEvents.LEVER_CLICK,
            SoundSource.BLOCKS,
            0.3F,
            toggled.getValue(BlockStateProperties.POWERED) ? 0.6F : 0.5F
        );

        CarriedCellSync sync = new CarriedCellSync(entity.getId(), packet.pos(), changed);
        // Every player in the requesting player's world within tracking range of the carrier
        // receives the new cell, including the requester.
        for (ServerPlayer viewer : player.serverLevel().players()) {
            if (viewer.distanceToSqr(entity) <= TRACKING_RANGE_SQR) {
                OffgridNetwork.sendToPlayer(viewer, OffgridNetwork.CARRIED_CELL, sync);
            }
        }
    }

    /**
     * A null cell in the packet removes the entry at that position; otherwise the packet's cell
     * replaces it. Block entities keyed by any overlay of the replaced cell are then dropped. The
     * method does nothing if the entity is not a carrier, holds no cells, or had no cell there.
     */
    public static void apply(Level level, CarriedCellSync packet) {
        if (!(level.getEntity(packet.entity()) instanceof ContraptionCarrier carrier)) {
            return;
        }

        CarriedCells carried = carrier.offgrid$getCarried();
        if (carried == null) {
            return;
        }

        BlockPos local = BlockPos.of(packet.pos());
        AssembledCell previous = packet.cell() == null
            ? carried.offgrid$getCarriedCells().remove(local)
            : carried.offgrid$getCarriedCells().put(local, packet.cell());
        if (previous == null) {
            return;
        }

        for (AssembledCell.AssembledOverlay overlay : previous.overlays()) {
            carried.offgrid$getCarriedBlockEntities().remove(overlay);
        }
    }

    /**
     * When the host state is known and Blocklogging yields a cut, the cut's outline is used.
     * Otherwise the outline comes from the overlay state alone and is shifted by the overlay
     * offset, with empty shapes left unshifted.
     */
    private static VoxelShape outline(AssembledCell.AssembledOverlay overlay, @Nullable BlockState host) {
        Blocklogging.Blocklog cut = host == null ? null : Blocklogging.of(overlay.state(), host, overlay.offset());
        if (cut != null) {
            return cut.outline();
        }

        VoxelShape shape = overlay.state().getShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO, CollisionContext.empty());
        return shape.isEmpty()
            ? shape
            : shape.move(overlay.offset().x, overlay.offset().y, overlay.offset().z);
    }
}
