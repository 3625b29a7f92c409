// Stand-in for Minecraft's Connection: delivers packets in process to the listener on the other end, if one is attached.
package net.minecraft.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.protocol.Packet;

public class Connection {
    private final List<Packet<?>> sent = new ArrayList<>();
    private Consumer<Packet<?>> receiver = packet -> { };
    private boolean connected = true;

    public void send(Packet<?> packet) {
        if (!this.connected) return;
        this.sent.add(packet);
        this.receiver.accept(packet);
    }

    /** Where sent packets go: the client end, in the same process. */
    public void setReceiver(Consumer<Packet<?>> receiver) {
        this.receiver = receiver;
    }

    /** Every packet sent so far, oldest first. */
    public List<Packet<?>> getSent() {
        return List.copyOf(this.sent);
    }

    public boolean isConnected() {
        return this.connected;
    }

    public void disconnect() {
        this.connected = false;
    }
}
