/*
 * Clientbound packet that addresses one overlay by packed position and id and carries two plain
 * ints, type and param; read consumes them in the order write emits them.
 */
package dev.zalvenex.offgrid.network;

import net.minecraft.class_2540;

public record OverlayEvent(long pos, int id, int type, int param) {

    public static OverlayEvent read(class_2540 buf) {
        return new OverlayEvent(buf.readLong(), buf.method_10816(), buf.method_10816(), buf.method_10816());
    }

    public static void write(class_2540 buf, OverlayEvent packet) {
        buf.method_52974(packet.pos);
        buf.method_10804(packet.id);
        buf.method_10804(packet.type);
        buf.method_10804(packet.param);
    }
}
