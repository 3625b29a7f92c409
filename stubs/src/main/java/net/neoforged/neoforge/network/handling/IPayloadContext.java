// Stand-in for NeoForge's IPayloadContext: what a payload handler knows of where a payload came from.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The player who sent the payload, on the server; the client's own player, on a client. */
    Player player();
}
