// Stand-in for Sable's SubLevelPlayerChunkSender: sends a player a sub-level plot's chunk with its light.
package dev.ryanhcode.sable.sublevel.plot;

import java.util.function.Consumer;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.lighting.LevelLightEngine;

public final class SubLevelPlayerChunkSender {
    private SubLevelPlayerChunkSender() {
    }

    public static void sendChunk(Consumer<Packet<? super ClientGamePacketListener>> output, LevelLightEngine lightEngine, LevelChunk chunk) {
        output.accept(new ClientboundLevelChunkWithLightPacket(chunk, lightEngine, null, null));
    }
}
