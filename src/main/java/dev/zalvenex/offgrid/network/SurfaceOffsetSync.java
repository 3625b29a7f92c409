/*
 * Clientbound packet pairing an entity int with an offset vector that is sent as three doubles.
 */
package dev.zalvenex.offgrid.network;

import net.minecraft.world.phys.Vec3;
import net.minecraft.network.FriendlyByteBuf;

public record SurfaceOffsetSync(int entity, Vec3 offset) {

    public static SurfaceOffsetSync read(FriendlyByteBuf buf) {
        // The three doubles are read in the component order write uses: x, y, z.
        return new SurfaceOffsetSync(buf.readVarInt(), new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()));
    }

    public static void write(FriendlyByteBuf buf, SurfaceOffsetSync packet) {
        buf.writeVarInt(packet.entity);
        buf.writeDouble(packet.offset.x);
        buf.writeDouble(packet.offset.y);
        buf.writeDouble(packet.offset.z);
    }
}
