/*
 * Encodes one overlay inside a cell: its id, the state converted to an int through class_2248, the
 * offset's three components and an optional class_2487 tag behind a presence flag.
 */
package dev.zalvenex.offgrid.network;

import net.minecraft.class_2248;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2540;
import net.minecraft.class_2680;

import org.jetbrains.annotations.Nullable;

public record OverlayData(int id, class_2680 state, class_243 offset, @Nullable class_2487 tag) {

    public static OverlayData read(class_2540 buf) {
        int id = buf.method_10816();
        // The state travels as an int made by class_2248.method_9507 on write and turned back by
        // method_9531 here.
        class_2680 state = class_2248.method_9531(buf.method_10816());
        class_243 offset = new class_243(buf.readDouble(), buf.readDouble(), buf.readDouble());
        // A false flag yields a null tag, and no tag bytes are consumed.
        class_2487 tag = buf.readBoolean() ? buf.method_10798() : null;
        return new OverlayData(id, state, offset, tag);
    }

    public static void write(class_2540 buf, OverlayData data) {
        buf.method_10804(data.id);
        buf.method_10804(class_2248.method_9507(data.state));
        buf.method_52940(data.offset.field_1352);
        buf.method_52940(data.offset.field_1351);
        buf.method_52940(data.offset.field_1350);
        buf.method_52964(data.tag != null);
        if (data.tag != null) buf.method_10794(data.tag);
    }
}
