/*
 * Serverbound packet, handled by CarriedOverlays.use, carrying an entity int, a packed position
 * and an index; read takes them in the order write emits them.
 */
package dev.zalvenex.offgrid.network;

import net.minecraft.network.FriendlyByteBuf;

public record UseCarriedOverlay(int entity, long pos, int index) {

    public static UseCarriedOverlay read(FriendlyByteBuf buf) {
        return new UseCarriedOverlay(buf.readVarInt(), buf.readLong(), buf.readVarInt());
    }

    public static void write(FriendlyByteBuf buf, UseCarriedOverlay packet) {
        buf.writeVarInt(packet.entity);
        buf.writeLong(packet.pos);
        buf.writeVarInt(packet.index);
    }
}
