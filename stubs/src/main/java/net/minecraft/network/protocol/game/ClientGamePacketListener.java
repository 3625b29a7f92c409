// Stand-in for Minecraft's ClientGamePacketListener: the client's handler of game packets.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

/**
 * Declares only these seven handlers; Minecraft's client listener has many more.
 */
public interface ClientGamePacketListener extends PacketListener {
    void handleBlockUpdate(ClientboundBlockUpdatePacket packet);

    void handleBlockEntityData(ClientboundBlockEntityDataPacket packet);

    void handleAddEntity(ClientboundAddEntityPacket packet);

    void handleRemoveEntities(ClientboundRemoveEntitiesPacket packet);

    void handleLevelChunkWithLight(ClientboundLevelChunkWithLightPacket packet);

    void handleOpenSignEditor(ClientboundOpenSignEditorPacket packet);

    void handleCustomPayload(net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket packet);
}
