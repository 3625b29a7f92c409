// Stand-in for Fabric API's ClientPlayNetworking: sends the client's mod payloads and routes the server's to receivers.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public final class ClientPlayNetworking {
    private static final Map<ResourceLocation, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();
    /** Where sent payloads go: the client's connection, set by the client host. */
    private static Consumer<CustomPacketPayload> connection = payload -> {
        throw new IllegalStateException("Cannot send packets when not in game!");
    };

    private ClientPlayNetworking() {
    }

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    public static void send(CustomPacketPayload payload) {
        connection.accept(payload);
    }

    public static void setConnection(Consumer<CustomPacketPayload> sender) {
        connection = sender;
    }

    /** Runs the receiver of a payload the server sent; false when none is registered. */
    @SuppressWarnings("unchecked")
    public static boolean receive(CustomPacketPayload payload) {
        PlayPayloadHandler<CustomPacketPayload> handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(payload.type().id());
        if (handler == null) return false;
        handler.receive(payload, new Context() {
        });
        return true;
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public interface Context {
    }
}
