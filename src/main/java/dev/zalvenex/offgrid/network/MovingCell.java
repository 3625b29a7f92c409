/*
 * Clientbound packet pairing a packed position with an assembled cell, encoded by AssembledCell
 * after the position; unlike in CarriedCellSync, the cell is never optional here.
 */
package dev.zalvenex.offgrid.network;

import dev.zalvenex.offgrid.world.AssembledCell;

import net.minecraft.network.FriendlyByteBuf;

public record MovingCell(long pos, AssembledCell cell) {

    public static MovingCell read(FriendlyByteBuf buf) {
        long pos = buf.readLong();
        AssembledCell cell = AssembledCell.read(buf);
        return new MovingCell(pos, cell);
    }

    public static void write(FriendlyByteBuf buf, MovingCell packet) {
        buf.writeLong(packet.pos);
        AssembledCell.write(buf, packet.cell);
    }
}
