// The loader's part in the stand-in client: it starts the mods' client side and carries their payloads.
package standin.client;

import java.util.function.Consumer;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public interface ClientHooks {
    /** Starts the mods' client side, once the game has started. */
    void initializeClient();

    /** Where the mods' payloads to the server go from now on. */
    void connect(Consumer<CustomPacketPayload> toServer);

    /** A payload the server sent, for the mods' client receivers. */
    void receive(CustomPacketPayload payload);
}
