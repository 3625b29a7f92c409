/*
 * Clientbound update of a single cell, pairing its CellData with an int array named broken that is
 * written directly after it.
 */
package dev.zalvenex.offgrid.network;

import net.minecraft.class_2540;

public record CellSync(CellData cell, int[] broken) {

    public static CellSync read(class_2540 buf) {
        return new CellSync(CellData.read(buf), buf.method_10787());
    }

    public static void write(class_2540 buf, CellSync packet) {
        CellData.write(buf, packet.cell);
        buf.method_10806(packet.broken);
    }
}
