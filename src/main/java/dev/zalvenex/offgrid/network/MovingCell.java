/*
 * Clientbound packet pairing a packed position with an assembled cell, encoded by AssembledCell
 * after the position; unlike in CarriedCellSync, the cell is never optional here.
 */
package dev.zalvenex.offgrid.network;

import dev.zalvenex.offgrid.world.AssembledCell;

import net.minecraft.class_2540;

public record MovingCell(long pos, AssembledCell cell) {

    public static MovingCell read(class_2540 buf) {
        long pos = buf.readLong();
        AssembledCell cell = AssembledCell.read(buf);
        return new MovingCell(pos, cell);
    }

    public static void write(class_2540 buf, MovingCell packet) {
        buf.method_52974(packet.pos);
        AssembledCell.write(buf, packet.cell);
    }
}
