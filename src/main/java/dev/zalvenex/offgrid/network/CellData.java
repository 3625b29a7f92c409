/*
 * Encodes one cell as a packed position, an optional offset and a counted overlay list, with each
 * overlay going through OverlayData; ChunkSync and CellSync embed it.
 */
package dev.zalvenex.offgrid.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_243;
import net.minecraft.class_2540;

import org.jetbrains.annotations.Nullable;

public record CellData(long pos, @Nullable class_243 offset, List<OverlayData> overlays) {

    public static CellData read(class_2540 buf) {
        long pos = buf.readLong();
        // A false flag means no offset doubles follow, which gives null; otherwise three doubles
        // are read in the component order write uses.
        class_243 offset = buf.readBoolean() ? new class_243(buf.readDouble(), buf.readDouble(), buf.readDouble()) : null;
        int count = buf.method_10816();
        List<OverlayData> overlays = new ArrayList<>(count);
        for (int i = 0; i < count; i++) overlays.add(OverlayData.read(buf));
        return new CellData(pos, offset, overlays);
    }

    public static void write(class_2540 buf, CellData data) {
        buf.method_52974(data.pos);
        buf.method_52964(data.offset != null);
        if (data.offset != null) {
            buf.method_52940(data.offset.field_1352);
            buf.method_52940(data.offset.field_1351);
            buf.method_52940(data.offset.field_1350);
        }
        // The size prefix tells read how many OverlayData entries to consume; an empty list writes
        // only a count of 0.
        buf.method_10804(data.overlays.size());
        for (OverlayData overlay : data.overlays) OverlayData.write(buf, overlay);
    }
}
