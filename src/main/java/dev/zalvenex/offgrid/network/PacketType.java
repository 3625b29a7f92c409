/*
 * Describes one packet kind: its id, record class, direction, write/read functions and the
 * handlers that consume decoded values. The constructor builds the payload type from the id. It
 * also builds a stream codec that writes a payload's value with the writer and wraps every value
 * read into an OffgridPayload for this type. Server handling uses the handler fixed at
 * construction, and client handling uses one set later. Either does nothing while it is absent.
 */
package dev.zalvenex.offgrid.network;

import dev.zalvenex.offgrid.Offgrid;

import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

import org.jetbrains.annotations.Nullable;

public final class PacketType<T> {

    private final ResourceLocation id;
    private final Class<T> type;
    private final boolean serverbound;
    private final BiConsumer<FriendlyByteBuf, T> writer;
    private final Function<FriendlyByteBuf, T> reader;
    private final CustomPacketPayload.Type<OffgridPayload<T>> payloadType;
    private final StreamCodec<RegistryFriendlyByteBuf, OffgridPayload<T>> streamCodec;
    /**
     * This is always null for clientbound types, because clientbound passes null here.
     */
    @Nullable
    private final BiConsumer<T, ServerPlayer> serverHandler;
    /**
     * This is mutable and stays null until setClientHandler runs; packets that arrive before then
     * are dropped without any effect.
     */
    @Nullable
    private Consumer<T> clientHandler;

    private PacketType(String name, Class<T> type, boolean serverbound, BiConsumer<FriendlyByteBuf, T> writer, Function<FriendlyByteBuf, T> reader, @Nullable BiConsumer<T, ServerPlayer> serverHandler) {
        this.id = Offgrid.id(name);
        this.type = type;
        this.serverbound = serverbound;
        this.writer = writer;
        this.reader = reader;
        this.serverHandler = serverHandler;
        this.payloadType = new CustomPacketPayload.Type<>(this.id);
        // The codec lambdas call this.write and this.read, so every decoded payload is bound to
        // this same PacketType and reaches its handlers.
        this.streamCodec = StreamCodec.<RegistryFriendlyByteBuf, OffgridPayload<T>>of((buf, payload) -> this.write(buf, payload.value()), buf -> this.wrap(this.read(buf)));
    }

    /**
     * Builds a type whose handler receives each decoded packet together with a ServerPlayer player.
     */
    public static <T> PacketType<T> serverbound(String name, Class<T> type, BiConsumer<FriendlyByteBuf, T> writer, Function<FriendlyByteBuf, T> reader, BiConsumer<T, ServerPlayer> handler) {
        return new PacketType<>(name, type, true, writer, reader, handler);
    }

    public static <T> PacketType<T> clientbound(String name, Class<T> type, BiConsumer<FriendlyByteBuf, T> writer, Function<FriendlyByteBuf, T> reader) {
        return new PacketType<>(name, type, false, writer, reader, null);
    }

    public ResourceLocation getId() {
        return id;
    }

    public Class<T> getType() {
        return type;
    }

    public boolean isServerbound() {
        return serverbound;
    }

    public CustomPacketPayload.Type<OffgridPayload<T>> getPayloadType() {
        return payloadType;
    }

    public StreamCodec<RegistryFriendlyByteBuf, OffgridPayload<T>> getStreamCodec() {
        return streamCodec;
    }

    public OffgridPayload<T> wrap(T value) {
        return new OffgridPayload<>(this, value);
    }

    /**
     * Replaces any earlier handler, so only the last one set ever runs.
     */
    public void setClientHandler(Consumer<T> handler) {
        this.clientHandler = handler;
    }

    public void write(FriendlyByteBuf buf, T value) {
        writer.accept(buf, value);
    }

    public T read(FriendlyByteBuf buf) {
        return reader.apply(buf);
    }

    public void handleOnServer(T packet, ServerPlayer player) {
        if (serverHandler != null) serverHandler.accept(packet, player);
    }

    public void handleOnClient(T packet) {
        if (clientHandler != null) clientHandler.accept(packet);
    }
}
