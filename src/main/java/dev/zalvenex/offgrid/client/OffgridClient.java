/*
 * Hooks the client into the cell system and the network. init registers a dirty listener and one
 * handler per packet type, and those packets are only handled once it has run. debugLines builds
 * debug text for the cell at a position. The private handlers apply a surface offset to a mounted
 * entity and open the sign editor for a sign overlay.
 */
package dev.zalvenex.offgrid.client;

import dev.zalvenex.offgrid.OffgridSettings;
import dev.zalvenex.offgrid.compat.create.CarriedOverlays;
import dev.zalvenex.offgrid.network.OffgridNetwork;
import dev.zalvenex.offgrid.network.OpenOverlaySign;
import dev.zalvenex.offgrid.network.SurfaceOffsetSync;
import dev.zalvenex.offgrid.world.Blocklogging;
import dev.zalvenex.offgrid.world.Cell;
import dev.zalvenex.offgrid.world.Cells;
import dev.zalvenex.offgrid.world.Overlay;
import dev.zalvenex.offgrid.world.Overlays;
import dev.zalvenex.offgrid.world.SurfaceMounted;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_124;
import net.minecraft.class_1530;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2586;
import net.minecraft.class_2625;
import net.minecraft.class_2680;
import net.minecraft.class_2769;
import net.minecraft.class_310;
import net.minecraft.class_498;
import net.minecraft.class_638;
import net.minecraft.class_7923;

public final class OffgridClient {
    private OffgridClient() {}

    public static void init() {
        Cells.setClientListener(ClientCells::markDirty);

        OffgridNetwork.CHUNK.setClientHandler(ClientCells::applyChunk);
        OffgridNetwork.CELL.setClientHandler(ClientCells::applyCell);
        OffgridNetwork.EVENT.setClientHandler(ClientCells::applyEvent);
        OffgridNetwork.DESTRUCTION.setClientHandler(OverlayCracks::apply);
        OffgridNetwork.OPEN_SIGN.setClientHandler(OffgridClient::openSign);
        OffgridNetwork.SURFACE.setClientHandler(OffgridClient::mountOnSurface);
        OffgridNetwork.SETTINGS.setClientHandler(OffgridSettings::receive);
        OffgridNetwork.MOVING_CELL.setClientHandler(ClientCells::applyMovingCell);
        // The client level is read each time a packet is handled, not when the handler is
        // registered.
        OffgridNetwork.CARRIED_CELL.setClientHandler(packet -> CarriedOverlays.apply(class_310.method_1551().field_1687, packet));
    }

    /**
     * Returns an empty list for an absent or empty cell. Otherwise it gives an optional cell
     * offset line, then for each overlay a blank separator, a header, the block id, every
     * property, the overlay's offset if non-zero, a blocklogged flag and the state's tags.
     */
    public static List<String> debugLines(class_1937 level, class_2338 pos) {
        Cell cell = Cells.get(level, pos);
        if (cell == null || cell.isEmpty()) return List.of();

        List<String> lines = new ArrayList<>();
        if (cell.offset() != null) lines.add("offset: " + pixels(cell.offset()));

        for (Overlay overlay : cell.overlays()) {
            class_2680 state = overlay.getState();
            lines.add("");
            lines.add(class_124.field_1073 + "Targeted Overlay: " + pos.method_10263() + ", " + pos.method_10264() + ", " + pos.method_10260());
            lines.add(String.valueOf(class_7923.field_41175.method_10221(state.method_26204())));
            for (class_2769<?> property : state.method_28501()) {
                lines.add(property.method_11899() + ": " + valueName(state, property));
            }

            if (!Overlays.isZero(overlay.getOffset())) lines.add("offset: " + pixels(overlay.getOffset()));
            if (Blocklogging.at(level, pos, overlay) != null) lines.add("blocklogged: " + class_124.field_1060 + "true");

            state.method_40144().map(tag -> "#" + tag.comp_327()).forEach(lines::add);
        }

        return lines;
    }

    /**
     * Generic over T so the property can name its own typed value; true and false values each get
     * their own colour code, and other values get none.
     */
    private static <T extends Comparable<T>> String valueName(class_2680 state, class_2769<T> property) {
        T value = state.method_11654(property);
        String name = property.method_11901(value);
        if (Boolean.TRUE.equals(value)) return class_124.field_1060 + name;
        if (Boolean.FALSE.equals(value)) return class_124.field_1061 + name;

        return name;
    }

    private static String pixels(class_243 offset) {
        return pixel(offset.field_1352) + ", " + pixel(offset.field_1351) + ", " + pixel(offset.field_1350) + " px";
    }

    /**
     * Offsets are stored in blocks and shown in sixteenths: 0.5 becomes 8 and prints as "8", while
     * 0.03 becomes 0.48 and prints as "0.48". The 0.0001 tolerance absorbs floating error, and
     * Locale.ROOT keeps the decimal separator a dot.
     */
    private static String pixel(double value) {
        double pixels = value * 16.0;
        long whole = Math.round(pixels);
        return Math.abs(pixels - whole) < 0.0001 ? Long.toString(whole) : String.format(Locale.ROOT, "%.2f", pixels);
    }

    /**
     * Does nothing when no level is loaded or the id doesn't name a surface-mounted entity.
     */
    private static void mountOnSurface(SurfaceOffsetSync packet) {
        class_638 level = class_310.method_1551().field_1687;
        if (level == null || !(level.method_8469(packet.entity()) instanceof SurfaceMounted mounted)) return;

        mounted.offgrid$setSurfaceOffset(packet.offset());
        // Hanging entities also have the position held by method_43389 set to their block position
        // plus the offset, so it matches the shifted placement.
        if (mounted instanceof class_1530 hanging) {
            hanging.method_43389().method_43494(class_243.method_24954(hanging.method_59940()).method_1019(packet.offset()));
        }
    }

    private static void openSign(OpenOverlaySign packet) {
        class_310 client = class_310.method_1551();
        class_638 level = client.field_1687;
        if (level == null) return;

        // The position arrives packed in a long, and the overlay is found by its id within that
        // cell.
        class_2338 pos = class_2338.method_10092(packet.pos());
        Overlay overlay = Cells.find(level, pos, packet.id());
        if (overlay == null) return;

        // The overlay is materialized into a block entity for the screen to edit. The screen only
        // opens for signs, and it edits the front or back side as the packet says.
        class_2586 blockEntity = overlay.materialize(level, pos);
        if ((Object) blockEntity instanceof class_2625 sign) {
            client.method_1507(new class_498(sign, packet.front(), client.method_33883()));
        }
    }
}
