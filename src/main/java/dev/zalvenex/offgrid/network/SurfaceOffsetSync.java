/*
 * Clientbound packet pairing an entity int with an offset vector that is sent as three doubles.
 */
package dev.zalvenex.offgrid.network;

import net.minecraft.class_243;
import net.minecraft.class_2540;

public record SurfaceOffsetSync(int entity, class_243 offset) {

    public static SurfaceOffsetSync read(class_2540 buf) {
        // The three doubles are read in the component order write uses: field_1352, field_1351,
        // field_1350.
        return new SurfaceOffsetSync(buf.method_10816(), new class_243(buf.readDouble(), buf.readDouble(), buf.readDouble()));
    }

    public static void write(class_2540 buf, SurfaceOffsetSync packet) {
        buf.method_10804(packet.entity);
        buf.method_52940(packet.offset.field_1352);
        buf.method_52940(packet.offset.field_1351);
        buf.method_52940(packet.offset.field_1350);
    }
}
