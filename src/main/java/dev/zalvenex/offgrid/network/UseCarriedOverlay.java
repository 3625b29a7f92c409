/*
 * Serverbound packet, handled by CarriedOverlays.use, carrying an entity int, a packed position
 * and an index; read takes them in the order write emits them.
 */
package dev.zalvenex.offgrid.network;

import net.minecraft.class_2540;

public record UseCarriedOverlay(int entity, long pos, int index) {

    public static UseCarriedOverlay read(class_2540 buf) {
        return new UseCarriedOverlay(buf.method_10816(), buf.readLong(), buf.method_10816());
    }

    public static void write(class_2540 buf, UseCarriedOverlay packet) {
        buf.method_10804(packet.entity);
        buf.method_52974(packet.pos);
        buf.method_10804(packet.index);
    }
}
