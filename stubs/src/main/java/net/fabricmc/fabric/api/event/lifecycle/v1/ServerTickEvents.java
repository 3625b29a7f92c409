// Stand-in for Fabric API's ServerTickEvents: called after each level's tick.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.server.level.ServerLevel;

public final class ServerTickEvents {
    public static final Event<EndWorldTick> END_WORLD_TICK = EventFactory.createArrayBacked(EndWorldTick.class, listeners -> level -> {
        for (EndWorldTick listener : listeners) listener.onEndTick(level);
    });

    private ServerTickEvents() {
    }

    @FunctionalInterface
    public interface EndWorldTick {
        void onEndTick(ServerLevel level);
    }
}
