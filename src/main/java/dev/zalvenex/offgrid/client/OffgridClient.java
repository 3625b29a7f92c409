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

import net.minecraft.ChatFormatting;
import net.minecraft.world.entity.decoration.HangingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.SignEditScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.registries.BuiltInRegistries;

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
        OffgridNetwork.CARRIED_CELL.setClientHandler(packet -> CarriedOverlays.apply(Minecraft.getInstance().level, packet));
    }

    /**
     * Returns an empty list for an absent or empty cell. Otherwise it gives an optional cell
     * offset line, then for each overlay a blank separator, a header, the block id, every
     * property, the overlay's offset if non-zero, a blocklogged flag and the state's tags.
     */
    public static List<String> debugLines(Level level, BlockPos pos) {
        Cell cell = Cells.get(level, pos);
        if (cell == null || cell.isEmpty()) return List.of();

        List<String> lines = new ArrayList<>();
        if (cell.offset() != null) lines.add("offset: " + pixels(cell.offset()));

        for (Overlay overlay : cell.overlays()) {
            BlockState state = overlay.getState();
            lines.add("");
            lines.add(ChatFormatting.UNDERLINE + "Targeted Overlay: " + pos.getX() + ", " + pos.getY() + ", " + pos.getZ());
            lines.add(String.valueOf(BuiltInRegistries.BLOCK.getKey(state.getBlock())));
            for (Property<?> property : state.getProperties()) {
                lines.add(property.getName() + ": " + valueName(state, property));
            }

            if (!Overlays.isZero(overlay.getOffset())) lines.add("offset: " + pixels(overlay.getOffset()));
            if (Blocklogging.at(level, pos, overlay) != null) lines.add("blocklogged: " + ChatFormatting.GREEN + "true");

            state.getTags().map(tag -> "#" + tag.location()).forEach(lines::add);
        }

        return lines;
    }

    /**
     * Generic over T so the property can name its own typed value; true and false values each get
     * their own colour code, and other values get none.
     */
    private static <T extends Comparable<T>> String valueName(BlockState state, Property<T> property) {
        T value = state.getValue(property);
        String name = property.getName(value);
        if (Boolean.TRUE.equals(value)) return ChatFormatting.GREEN + name;
        if (Boolean.FALSE.equals(value)) return ChatFormatting.RED + name;

        return name;
    }

    private static String pixels(Vec3 offset) {
        return pixel(offset.x) + ", " + pixel(offset.y) + ", " + pixel(offset.z) + " px";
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
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null || !(level.getEntity(packet.entity()) instanceof SurfaceMounted mounted)) return;

        mounted.offgrid$setSurfaceOffset(packet.offset());
        // Hanging entities also have the position held by getPositionCodec set to their block position
        // plus the offset, so it matches the shifted placement.
        if (mounted instanceof HangingEntity hanging) {
            hanging.getPositionCodec().setBase(Vec3.atLowerCornerOf(hanging.getPos()).add(packet.offset()));
        }
    }

    private static void openSign(OpenOverlaySign packet) {
        Minecraft client = Minecraft.getInstance();
        ClientLevel level = client.level;
        if (level == null) return;

        // The position arrives packed in a long, and the overlay is found by its id within that
        // cell.
        BlockPos pos = BlockPos.of(packet.pos());
        Overlay overlay = Cells.find(level, pos, packet.id());
        if (overlay == null) return;

        // The overlay is materialized into a block entity for the screen to edit. The screen only
        // opens for signs, and it edits the front or back side as the packet says.
        BlockEntity blockEntity = overlay.materialize(level, pos);
        if (blockEntity instanceof SignBlockEntity sign) {
            client.setScreen(new SignEditScreen(sign, packet.front(), client.isTextFilteringEnabled()));
        }
    }
}
