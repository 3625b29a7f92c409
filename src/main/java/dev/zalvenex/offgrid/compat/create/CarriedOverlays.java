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

import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2401;
import net.minecraft.class_243;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2682;
import net.minecraft.class_2741;
import net.minecraft.class_2769;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3726;
import net.minecraft.class_3965;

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
    public static class_3965 clip(
        CarriedCells carried,
        Map<class_2338, class_2680> hosts,
        class_243 localFrom,
        class_243 localTo,
        @Nullable class_3965 blocks
    ) {
        class_3965 best = blocks;
        double nearest = blocks == null ? Double.MAX_VALUE : blocks.method_17784().method_1025(localFrom);

        for (Map.Entry<class_2338, AssembledCell> entry : carried.offgrid$getCarriedCells().entrySet()) {
            class_2338 local = entry.getKey();
            List<AssembledCell.AssembledOverlay> overlays = entry.getValue().overlays();
            for (int index = 0; index < overlays.size(); index++) {
                class_265 shape = outline(overlays.get(index), hosts.get(local));
                // Empty outlines are skipped without a raycast; the others are cast with the
                // cell's local position as the block position.
                class_3965 hit = shape.method_1110() ? null : shape.method_1092(localFrom, localTo, local);
                if (hit == null) {
                    continue;
                }

                double distance = hit.method_17784().method_1025(localFrom);
                if (distance < nearest) {
                    nearest = distance;
                    best = new CarriedOverlayHit(hit.method_17784(), hit.method_17780(), local, index);
                }
            }
        }

        return best;
    }

    /**
     * Only states whose block is a class_2401 and which have the field_12484 property can be
     * toggled.
     */
    public static boolean isUsable(class_2680 state) {
        return state.method_26204() instanceof class_2401 && state.method_28498(class_2741.field_12484);
    }

    /**
     * Each check returns silently on failure: the entity must be a carrier with carried cells, the
     * cell must exist, the index must be in range, the player must be close enough, and the
     * overlay must be usable. Only after all of these pass does the method toggle field_12484,
     * replace the cell, play a sound and sync the change.
     */
    public static void use(UseCarriedOverlay packet, class_3222 player) {
        class_1297 entity = player.method_37908().method_8469(packet.entity());
        if (!(entity instanceof ContraptionCarrier carrier)) {
            return;
        }

        CarriedCells carried = carrier.offgrid$getCarried();
        class_2338 local = class_2338.method_10092(packet.pos());
        AssembledCell cell = carried == null ? null : carried.offgrid$getCarriedCells().get(local);
        if (cell == null || packet.index() < 0 || packet.index() >= cell.overlays().size()) {
            return;
        }

        class_243 global = carrier.offgrid$toGlobal(class_243.method_24953(local));
        // Distance is measured from the block centre converted to world space. For example, a
        // reach of 4.5 allows a squared distance up to 6.5² = 42.25.
        if (player.method_5707(global) > Math.pow(Players.reach(player) + 2.0, 2.0)) {
            return;
        }

        AssembledCell.AssembledOverlay overlay = cell.overlays().get(packet.index());
        if (!isUsable(overlay.state())) {
            return;
        }

        class_2680 toggled = overlay.state().method_28493(class_2741.field_12484);
        List<AssembledCell.AssembledOverlay> overlays = new ArrayList<>(cell.overlays());
        // The overlay list is copied so one entry can be replaced. The new cell then stores an
        // unmodifiable copy, so earlier holders of the old cell never see the change.
        overlays.set(packet.index(), new AssembledCell.AssembledOverlay(toggled, overlay.offset(), overlay.tag(), overlay.trigger()));

        AssembledCell changed = new AssembledCell(cell.origin(), cell.offset(), List.copyOf(overlays));
        carried.offgrid$getCarriedCells().put(local, changed);
        // The block entity was cached under the old overlay key, which no longer appears in the
        // rebuilt cell, so it is removed.
        carried.offgrid$getCarriedBlockEntities().remove(overlay);

        class_1937 level = player.method_37908();
        // Pitch is 0.6 when the toggled state has field_12484 true and 0.5 when it is false.
        level.method_43128(
            null,
            global.field_1352,
            global.field_1351,
            global.field_1350,
            class_3417.field_14962,
            class_3419.field_15245,
            0.3F,
            toggled.method_11654(class_2741.field_12484) ? 0.6F : 0.5F
        );

        CarriedCellSync sync = new CarriedCellSync(entity.method_5628(), packet.pos(), changed);
        // Every player in the requesting player's world within tracking range of the carrier
        // receives the new cell, including the requester.
        for (class_3222 viewer : player.method_51469().method_18456()) {
            if (viewer.method_5858(entity) <= TRACKING_RANGE_SQR) {
                OffgridNetwork.sendToPlayer(viewer, OffgridNetwork.CARRIED_CELL, sync);
            }
        }
    }

    /**
     * A null cell in the packet removes the entry at that position; otherwise the packet's cell
     * replaces it. Block entities keyed by any overlay of the replaced cell are then dropped. The
     * method does nothing if the entity is not a carrier, holds no cells, or had no cell there.
     */
    public static void apply(class_1937 level, CarriedCellSync packet) {
        if (!(level.method_8469(packet.entity()) instanceof ContraptionCarrier carrier)) {
            return;
        }

        CarriedCells carried = carrier.offgrid$getCarried();
        if (carried == null) {
            return;
        }

        class_2338 local = class_2338.method_10092(packet.pos());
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
    private static class_265 outline(AssembledCell.AssembledOverlay overlay, @Nullable class_2680 host) {
        Blocklogging.Blocklog cut = host == null ? null : Blocklogging.of(overlay.state(), host, overlay.offset());
        if (cut != null) {
            return cut.outline();
        }

        class_265 shape = overlay.state().method_26172(class_2682.field_12294, class_2338.field_10980, class_3726.method_16194());
        return shape.method_1110()
            ? shape
            : shape.method_1096(overlay.offset().field_1352, overlay.offset().field_1351, overlay.offset().field_1350);
    }
}
