/*
 * Pairs a packet value with its PacketType, reporting that type's payload id and forwarding client
 * handling to it.
 */
package dev.zalvenex.offgrid.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record OffgridPayload<T>(PacketType<T> packet, T value) implements CustomPacketPayload {

    @Override
    public Type<OffgridPayload<T>> type() {
        return packet.getPayloadType();
    }

    public void handleOnClient() {
        packet.handleOnClient(value);
    }
}
