/*
 * Registers every packet type from OffgridNetwork.all() with Fabric's payload registries as
 * client-to-server or server-to-client, depending on each type's direction. Serverbound types also
 * get a global server receiver that unwraps the payload and passes its value and the sending
 * player to the type's own handler.
 */
package dev.zalvenex.offgrid.fabric;

import dev.zalvenex.offgrid.network.OffgridNetwork;
import dev.zalvenex.offgrid.network.PacketType;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;

public final class FabricNetwork {
    private FabricNetwork() {}

    public static void register() {
        for (PacketType<?> type : OffgridNetwork.all()) {
            register(type);
        }
    }

    /**
     * The receiver is registered under the type's own payload type, so the handler for each type
     * gets its own value type.
     */
    private static <T> void register(PacketType<T> type) {
        if (type.isServerbound()) {
            PayloadTypeRegistry.playC2S().register(type.getPayloadType(), type.getStreamCodec());
            ServerPlayNetworking.registerGlobalReceiver(type.getPayloadType(),
                    (payload, context) -> type.handleOnServer(payload.value(), context.player()));
        } else {
            PayloadTypeRegistry.playS2C().register(type.getPayloadType(), type.getStreamCodec());
        }
    }
}
