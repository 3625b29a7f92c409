/*
 * Clientbound packet naming an overlay by packed position and id, plus a front flag; fields are
 * read in the order they are written.
 */
package dev.zalvenex.offgrid.network;

import net.minecraft.network.FriendlyByteBuf;

public record OpenOverlaySign(long pos, int id, boolean front) {

    public static OpenOverlaySign read(FriendlyByteBuf buf) {
        return new OpenOverlaySign(buf.readLong(), buf.readVarInt(), buf.readBoolean());
    }

    public static void write(FriendlyByteBuf buf, OpenOverlaySign packet) {
        buf.writeLong(packet.pos);
        buf.writeVarInt(packet.id);
        buf.writeBoolean(packet.front);
    }
}
