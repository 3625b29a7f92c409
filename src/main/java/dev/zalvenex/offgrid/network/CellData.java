/*
 * Encodes one cell as a packed position, an optional offset and a counted overlay list, with each
 * overlay going through OverlayData; ChunkSync and CellSync embed it.
 */
package dev.zalvenex.offgrid.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.Vec3;
import net.minecraft.network.FriendlyByteBuf;

import org.jetbrains.annotations.Nullable;

public record CellData(long pos, @Nullable Vec3 offset, List<OverlayData> overlays) {

    public static CellData read(FriendlyByteBuf buf) {
        long pos = buf.readLong();
        // A false flag means no offset doubles follow, which gives null; otherwise three doubles
        // are read in the component order write uses.
        Vec3 offset = buf.readBoolean() ? new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()) : null;
        int count = buf.readVarInt();
        List<OverlayData> overlays = new ArrayList<>(count);
        for (int i = 0; i < count; i++) overlays.add(OverlayData.read(buf));
        return new CellData(pos, offset, overlays);
    }

    public static void write(FriendlyByteBuf buf, CellData data) {
        buf.writeLong(data.pos);
        buf.writeBoolean(data.offset != null);
        if (data.offset != null) {
            buf.writeDouble(data.offset.x);
            buf.writeDouble(data.offset.y);
            buf.writeDouble(data.offset.z);
        }
        // The size prefix tells read how many OverlayData entries to consume; an empty list writes
        // only a count of 0.
        buf.writeVarInt(data.overlays.size());
        for (OverlayData overlay : data.overlays) OverlayData.write(buf, overlay);
    }
}
