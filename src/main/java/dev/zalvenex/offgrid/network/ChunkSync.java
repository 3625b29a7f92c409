/*
 * Clientbound sync of every cell in one chunk: the packed chunk key, then a count, then that many
 * CellData entries.
 */
package dev.zalvenex.offgrid.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2540;

public record ChunkSync(long chunk, List<CellData> cells) {

    public static ChunkSync read(class_2540 buf) {
        long chunk = buf.readLong();
        // This count prefix matches the list size that write emits; zero cells decode to an empty
        // list.
        int count = buf.method_10816();
        List<CellData> cells = new ArrayList<>(count);
        for (int i = 0; i < count; i++) cells.add(CellData.read(buf));
        return new ChunkSync(chunk, cells);
    }

    public static void write(class_2540 buf, ChunkSync packet) {
        buf.method_52974(packet.chunk);
        buf.method_10804(packet.cells.size());
        for (CellData cell : packet.cells) CellData.write(buf, cell);
    }
}
