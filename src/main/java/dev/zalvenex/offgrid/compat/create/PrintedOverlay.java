/*
 * Turns the overlays recorded in a schematic into flat, sorted entries that a printer can place
 * one by one. A schematic without an index or cells yields no entries. Before printing, each entry
 * checks the live world to see whether it is already present, can survive, and is unobstructed.
 * Schematic cell offsets are copied separately onto blocks placed at the same position, but only
 * when the placed block matches and can hold that offset.
 */
package dev.zalvenex.offgrid.compat.create;

import dev.zalvenex.offgrid.world.Cell;
import dev.zalvenex.offgrid.world.Cells;
import dev.zalvenex.offgrid.world.OffgridChunk;
import dev.zalvenex.offgrid.world.OffgridIndex;
import dev.zalvenex.offgrid.world.Overlay;
import dev.zalvenex.offgrid.world.Overlays;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.server.level.ServerLevel;

import org.jetbrains.annotations.Nullable;

/**
 * One overlay as a schematic records it, to be printed into the world.
 */
public record PrintedOverlay(
    BlockPos pos,
    BlockState state,
    Vec3 offset,
    @Nullable CompoundTag tag
) {
    /**
     * All overlays of the schematic, ordered by y, then z, then x.
     */
    public static List<PrintedOverlay> collect(BlockGetter schematic) {
        // A schematic with no index, or with an empty one, yields an empty list rather than null.
        OffgridIndex index = OffgridIndex.of(schematic);
        if (index == null || index.isEmpty()) {
            return List.of();
        }

        List<PrintedOverlay> overlays = new ArrayList<>();
        // Every overlay becomes its own entry, so a cell holding three overlays yields three
        // entries with the same position, and with the state and offset of each overlay.
        for (Long2ObjectMap.Entry<OffgridChunk> chunk : index.getChunks().long2ObjectEntrySet()) {
            for (Long2ObjectMap.Entry<Cell> cell : chunk.getValue().getCells().long2ObjectEntrySet()) {
                BlockPos pos = BlockPos.of(cell.getLongKey());
                for (Overlay overlay : cell.getValue().overlays()) {
                    overlays.add(new PrintedOverlay(pos, overlay.getState(), overlay.getOffset(), overlay.getBlockEntityTag()));
                }
            }
        }

        // List.sort is stable, so overlays at the same position keep their order within the cell.
        // For example, an entry at (1, 0, 5) sorts before one at (0, 1, 0) because y is compared
        // first.
        overlays.sort(Comparator
                .comparingInt((PrintedOverlay printed) -> printed.pos().getY())
                .thenComparingInt(printed -> printed.pos().getZ())
                .thenComparingInt(printed -> printed.pos().getX()));
        // The returned list is unmodifiable.
        return List.copyOf(overlays);
    }

    /**
     * The schematic cell's offset at the position, or null when it has none or it is zero.
     */
    @Nullable
    public static Vec3 offsetAt(@Nullable BlockGetter schematic, BlockPos pos) {
        Cell cell = Cells.get(schematic, pos);
        // A zero offset is reported as null, so callers treat it the same as no offset.
        return cell == null || cell.offset() == null || Overlays.isZero(cell.offset()) ? null : cell.offset();
    }

    /**
     * Applies the offset to the placed block if it matches the printed block and can hold that offset.
     */
    public static void printOffset(ServerLevel level, BlockPos pos, BlockState printed, Vec3 offset) {
        // An unloaded position is left untouched.
        if (!level.isLoaded(pos)) {
            return;
        }

        BlockState placed = level.getBlockState(pos);
        // Only the block type must match the printed one, not the full state. The placed state
        // must also accept an offset, and that offset must hold at this position.
        if (!placed.is(printed.getBlock()) || !Overlays.canOffset(placed) || !Overlays.offsetHolds(level, pos, placed, offset)) {
            return;
        }

        // Only the cell's offset is changed, through Cells.update; overlays in the cell are not
        // touched.
        Cells.update(level, pos, cell -> cell.withOffset(offset));
    }

    /**
     * Whether an overlay with the same state and offset already exists at the position.
     */
    public boolean isPlaced(Level level) {
        // Returns true as soon as any overlay at the position matches by isSamePlacement, which
        // stops the same overlay from being printed twice.
        for (Overlay existing : Cells.overlays(level, pos)) {
            if (existing.isSamePlacement(state, offset)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Whether the position is loaded, the overlay is not yet placed, survives there and is not obstructed.
     */
    public boolean isPrintable(Level level) {
        // Unloaded positions and already placed overlays are rejected before the more involved
        // survival and obstruction checks.
        if (!level.isLoaded(pos) || isPlaced(level)) {
            return false;
        }

        // The survival check passes null for its two trailing arguments and the obstruction check
        // passes null for its last.
        return Overlays.survives(level, pos, state, offset, null, null) && !Overlays.obstructed(level, pos, state, offset, null);
    }

    @Nullable
    public CompoundTag tag() {
        return tag;
    }
}
