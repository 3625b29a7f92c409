/*
 * Clientbound packet carrying a breaker int, an overlay's packed position and id, and a stage.
 */
package dev.zalvenex.offgrid.network;

import net.minecraft.class_2540;

public record OverlayDestruction(int breaker, long pos, int id, int stage) {

    public static OverlayDestruction read(class_2540 buf) {
        // The stage comes back through readByte, so only values from -128 to 127 survive the trip
        // unchanged.
        return new OverlayDestruction(buf.method_10816(), buf.readLong(), buf.method_10816(), buf.readByte());
    }

    public static void write(class_2540 buf, OverlayDestruction packet) {
        buf.method_10804(packet.breaker);
        buf.method_52974(packet.pos);
        buf.method_10804(packet.id);
        buf.method_52997(packet.stage);
    }
}
