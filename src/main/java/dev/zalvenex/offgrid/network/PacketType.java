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

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

import org.jetbrains.annotations.Nullable;

public final class PacketType<T> {

    private final class_2960 id;
    private final Class<T> type;
    private final boolean serverbound;
    private final BiConsumer<class_2540, T> writer;
    private final Function<class_2540, T> reader;
    private final class_8710.class_9154<OffgridPayload<T>> payloadType;
    private final class_9139<class_9129, OffgridPayload<T>> streamCodec;
    /**
     * This is always null for clientbound types, because clientbound passes null here.
     */
    @Nullable
    private final BiConsumer<T, class_3222> serverHandler;
    /**
     * This is mutable and stays null until setClientHandler runs; packets that arrive before then
     * are dropped without any effect.
     */
    @Nullable
    private Consumer<T> clientHandler;

    private PacketType(String name, Class<T> type, boolean serverbound, BiConsumer<class_2540, T> writer, Function<class_2540, T> reader, @Nullable BiConsumer<T, class_3222> serverHandler) {
        this.id = Offgrid.id(name);
        this.type = type;
        this.serverbound = serverbound;
        this.writer = writer;
        this.reader = reader;
        this.serverHandler = serverHandler;
        this.payloadType = new class_8710.class_9154<>(this.id);
        // The codec lambdas call this.write and this.read, so every decoded payload is bound to
        // this same PacketType and reaches its handlers.
        this.streamCodec = class_9139.<class_9129, OffgridPayload<T>>method_56437((buf, payload) -> this.write(buf, payload.value()), buf -> this.wrap(this.read(buf)));
    }

    /**
     * Builds a type whose handler receives each decoded packet together with a class_3222 player.
     */
    public static <T> PacketType<T> serverbound(String name, Class<T> type, BiConsumer<class_2540, T> writer, Function<class_2540, T> reader, BiConsumer<T, class_3222> handler) {
        return new PacketType<>(name, type, true, writer, reader, handler);
    }

    public static <T> PacketType<T> clientbound(String name, Class<T> type, BiConsumer<class_2540, T> writer, Function<class_2540, T> reader) {
        return new PacketType<>(name, type, false, writer, reader, null);
    }

    public class_2960 getId() {
        return id;
    }

    public Class<T> getType() {
        return type;
    }

    public boolean isServerbound() {
        return serverbound;
    }

    public class_8710.class_9154<OffgridPayload<T>> getPayloadType() {
        return payloadType;
    }

    public class_9139<class_9129, OffgridPayload<T>> getStreamCodec() {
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

    public void write(class_2540 buf, T value) {
        writer.accept(buf, value);
    }

    public T read(class_2540 buf) {
        return reader.apply(buf);
    }

    public void handleOnServer(T packet, class_3222 player) {
        if (serverHandler != null) serverHandler.accept(packet, player);
    }

    public void handleOnClient(T packet) {
        if (clientHandler != null) clientHandler.accept(packet);
    }
}
