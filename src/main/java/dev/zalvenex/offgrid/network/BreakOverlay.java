/*
 * Serverbound break action on one overlay, keyed by a packed position and id and carrying its
 * phase; read takes the fields in exactly the order write emits them.
 */
package dev.zalvenex.offgrid.network;

import net.minecraft.class_2540;

public record BreakOverlay(long pos, int id, Phase phase) {

    public static BreakOverlay read(class_2540 buf) {
        return new BreakOverlay(buf.readLong(), buf.method_10816(), buf.method_10818(Phase.class));
    }

    public static void write(class_2540 buf, BreakOverlay packet) {
        buf.method_52974(packet.pos);
        buf.method_10804(packet.id);
        buf.method_10817(packet.phase);
    }

    public enum Phase {
        START,
        ABORT,
        FINISH
    }
}
