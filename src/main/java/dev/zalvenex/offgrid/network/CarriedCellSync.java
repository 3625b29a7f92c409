/*
 * Clientbound update of the assembled cell an entity carries at a packed position; a null cell is
 * sent as just a false flag.
 */
package dev.zalvenex.offgrid.network;

import dev.zalvenex.offgrid.world.AssembledCell;

import net.minecraft.class_2540;

import org.jetbrains.annotations.Nullable;

public record CarriedCellSync(int entity, long pos, @Nullable AssembledCell cell) {

    public static CarriedCellSync read(class_2540 buf) {
        int entity = buf.method_10816();
        long pos = buf.readLong();
        return new CarriedCellSync(entity, pos, buf.readBoolean() ? AssembledCell.read(buf) : null);
    }

    public static void write(class_2540 buf, CarriedCellSync packet) {
        buf.method_10804(packet.entity);
        buf.method_52974(packet.pos);
        // The presence flag must come before the cell body so that read knows whether to call
        // AssembledCell.read.
        buf.method_52964(packet.cell != null);
        if (packet.cell != null) AssembledCell.write(buf, packet.cell);
    }
}
