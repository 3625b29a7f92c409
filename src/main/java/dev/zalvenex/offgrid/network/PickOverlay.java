/*
 * Serverbound packet, handled by Interactions.pick, that names an overlay by packed position and
 * id and adds an includeData flag.
 */
package dev.zalvenex.offgrid.network;

import net.minecraft.class_2540;

public record PickOverlay(long pos, int id, boolean includeData) {

    public static PickOverlay read(class_2540 buf) {
        return new PickOverlay(buf.readLong(), buf.method_10816(), buf.readBoolean());
    }

    public static void write(class_2540 buf, PickOverlay packet) {
        buf.method_52974(packet.pos);
        buf.method_10804(packet.id);
        buf.method_52964(packet.includeData);
    }
}
