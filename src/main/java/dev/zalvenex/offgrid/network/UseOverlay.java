/*
 * Serverbound packet, handled by Interactions.use, carrying an overlay id, a class_1268 hand, a
 * class_3965 hit and a sequence int.
 */
package dev.zalvenex.offgrid.network;

import net.minecraft.class_1268;
import net.minecraft.class_2540;
import net.minecraft.class_3965;

public record UseOverlay(int id, class_1268 hand, class_3965 hit, int sequence) {

    public static UseOverlay read(class_2540 buf) {
        int id = buf.method_10816();
        class_1268 hand = buf.method_10818(class_1268.class);
        class_3965 hit = buf.method_17814();
        // The sequence is read last, after hand and hit, so it must remain the final field that
        // write emits.
        return new UseOverlay(id, hand, hit, buf.method_10816());
    }

    public static void write(class_2540 buf, UseOverlay packet) {
        buf.method_10804(packet.id);
        buf.method_10817(packet.hand);
        buf.method_17813(packet.hit);
        buf.method_10804(packet.sequence);
    }
}
