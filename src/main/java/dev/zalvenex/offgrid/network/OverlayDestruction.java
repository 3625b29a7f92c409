/*
 * Clientbound packet carrying a breaker int, an overlay's packed position and id, and a stage.
 */
package dev.zalvenex.offgrid.network;

import net.minecraft.network.FriendlyByteBuf;

public record OverlayDestruction(int breaker, long pos, int id, int stage) {

    public static OverlayDestruction read(FriendlyByteBuf buf) {
        // The stage comes back through readByte, so only values from -128 to 127 survive the trip
        // unchanged.
        return new OverlayDestruction(buf.readVarInt(), buf.readLong(), buf.readVarInt(), buf.readByte());
    }

    public static void write(FriendlyByteBuf buf, OverlayDestruction packet) {
        buf.writeVarInt(packet.breaker);
        buf.writeLong(packet.pos);
        buf.writeVarInt(packet.id);
        buf.writeByte(packet.stage);
    }
}
