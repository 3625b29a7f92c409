/*
 * Clientbound packet naming an overlay by packed position and id, plus a front flag; fields are
 * read in the order they are written.
 */
package dev.zalvenex.offgrid.network;

import net.minecraft.class_2540;

public record OpenOverlaySign(long pos, int id, boolean front) {

    public static OpenOverlaySign read(class_2540 buf) {
        return new OpenOverlaySign(buf.readLong(), buf.method_10816(), buf.readBoolean());
    }

    public static void write(class_2540 buf, OpenOverlaySign packet) {
        buf.method_52974(packet.pos);
        buf.method_10804(packet.id);
        buf.method_52964(packet.front);
    }
}
