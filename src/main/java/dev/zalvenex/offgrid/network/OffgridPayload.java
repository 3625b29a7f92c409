/*
 * Pairs a packet value with its PacketType, reporting that type's payload id and forwarding client
 * handling to it.
 */
package dev.zalvenex.offgrid.network;

import net.minecraft.class_8710;

public record OffgridPayload<T>(PacketType<T> packet, T value) implements class_8710 {

    @Override
    public class_9154<OffgridPayload<T>> method_56479() {
        return packet.getPayloadType();
    }

    public void handleOnClient() {
        packet.handleOnClient(value);
    }
}
