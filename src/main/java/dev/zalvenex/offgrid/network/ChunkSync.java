/*
 * Clientbound sync of every cell in one chunk: the packed chunk key, then a count, then that many
 * CellData entries.
 */
package dev.zalvenex.offgrid.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

public record ChunkSync(long chunk, List<CellData> cells) {

    public static ChunkSync read(FriendlyByteBuf buf) {
        long chunk = buf.readLong();
        // This count prefix matches the list size that write emits; zero cells decode to an empty
        // list.
        int count = buf.readVarInt();
        List<CellData> cells = new ArrayList<>(count);
        for (int i = 0; i < count; i++) cells.add(CellData.read(buf));
        return new ChunkSync(chunk, cells);
    }

    public static void write(FriendlyByteBuf buf, ChunkSync packet) {
        buf.writeLong(packet.chunk);
        buf.writeVarInt(packet.cells.size());
        for (CellData cell : packet.cells) CellData.write(buf, cell);
    }
}
