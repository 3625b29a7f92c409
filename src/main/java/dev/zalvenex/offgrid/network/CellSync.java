/*
 * Clientbound update of a single cell, pairing its CellData with an int array named broken that is
 * written directly after it.
 */
package dev.zalvenex.offgrid.network;

import net.minecraft.network.FriendlyByteBuf;

public record CellSync(CellData cell, int[] broken) {

    public static CellSync read(FriendlyByteBuf buf) {
        return new CellSync(CellData.read(buf), buf.readVarIntArray());
    }

    public static void write(FriendlyByteBuf buf, CellSync packet) {
        CellData.write(buf, packet.cell);
        buf.writeVarIntArray(packet.broken);
    }
}
