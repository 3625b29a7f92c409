// Stand-in for NeoForge's NetworkRegistry: the payload handlers mods registered, by payload id and direction, and the
// client's connection to the server.
package net.neoforged.neoforge.network.registration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    private static final Map<ResourceLocation, IPayloadHandler<?>> TO_SERVER = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, IPayloadHandler<?>> TO_CLIENT = new ConcurrentHashMap<>();
    private static Consumer<CustomPacketPayload> toServer = payload -> {
        throw new IllegalStateException("Cannot send serverbound payloads on the server");
    };

    private NetworkRegistry() {
    }

    static void register(ResourceLocation id, IPayloadHandler<?> handler, boolean serverbound) {
        (serverbound ? TO_SERVER : TO_CLIENT).put(id, handler);
    }

    /** Runs the handler of a payload that arrived, on the server or on the client; false when none is registered. */
    @SuppressWarnings("unchecked")
    public static boolean handle(CustomPacketPayload payload, IPayloadContext context, boolean onServer) {
        IPayloadHandler<CustomPacketPayload> handler = (IPayloadHandler<CustomPacketPayload>) (onServer ? TO_SERVER : TO_CLIENT).get(payload.type().id());
        if (handler == null) return false;
        handler.handle(payload, context);
        return true;
    }

    /** Where the client's payloads go: its connection, set by the client host. */
    public static void connect(Consumer<CustomPacketPayload> sender) {
        toServer = sender;
    }

    public static void sendToServer(CustomPacketPayload payload) {
        toServer.accept(payload);
    }
}
