/*
 * Clientbound update of the assembled cell an entity carries at a packed position; a null cell is
 * sent as just a false flag.
 */
package dev.zalvenex.offgrid.network;

import dev.zalvenex.offgrid.world.AssembledCell;

import net.minecraft.network.FriendlyByteBuf;

import org.jetbrains.annotations.Nullable;

public record CarriedCellSync(int entity, long pos, @Nullable AssembledCell cell) {

    public static CarriedCellSync read(FriendlyByteBuf buf) {
        int entity = buf.readVarInt();
        long pos = buf.readLong();
        return new CarriedCellSync(entity, pos, buf.readBoolean() ? AssembledCell.read(buf) : null);
    }

    public static void write(FriendlyByteBuf buf, CarriedCellSync packet) {
        buf.writeVarInt(packet.entity);
        buf.writeLong(packet.pos);
        // The presence flag must come before the cell body so that read knows whether to call
        // AssembledCell.read.
        buf.writeBoolean(packet.cell != null);
        if (packet.cell != null) AssembledCell.write(buf, packet.cell);
    }
}
