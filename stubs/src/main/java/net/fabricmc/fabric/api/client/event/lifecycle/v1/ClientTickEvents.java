// Stand-in for Fabric API's ClientTickEvents: called when the client level has ticked.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.multiplayer.ClientLevel;

public final class ClientTickEvents {
    /**
     * Fabric API adds start and client ticks, absent in this stub.
     */
    public static final Event<EndWorldTick> END_WORLD_TICK = EventFactory.createArrayBacked(EndWorldTick.class, listeners -> level -> {
        for (EndWorldTick listener : listeners) listener.onEndTick(level);
    });

    private ClientTickEvents() {
    }

    @FunctionalInterface
    public interface EndWorldTick {
        void onEndTick(ClientLevel level);
    }
}
