// Stand-in for Minecraft's ClientPacketListener: the client's end of the game connection. It applies the server's
// blocks, block entity data, chunks and entities added and removed to the client level, hands mod payloads to the
// loader's receivers, and sends the client's packets to the server.
package net.minecraft.client.multiplayer;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.network.protocol.game.ClientboundOpenSignEditorPacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;

public class ClientPacketListener implements ClientGamePacketListener {
    private final Minecraft minecraft;
    private final Connection connection;
    private final Consumer<CustomPacketPayload> payloads;

    /** Mod payloads go to {@code payloads}, the loader's client receivers. */
    public ClientPacketListener(Minecraft minecraft, Connection connection, Consumer<CustomPacketPayload> payloads) {
        this.minecraft = minecraft;
        this.connection = connection;
        this.payloads = payloads;
    }

    public Connection getConnection() {
        return this.connection;
    }

    public void send(Packet<?> packet) {
        this.connection.send(packet);
    }

    @Override
    public void handleBlockUpdate(ClientboundBlockUpdatePacket packet) {
        // Writes the block straight into the level, unlike Minecraft's listener, which first moves
        // the packet onto the client thread and then applies it through the block state prediction
        // handler, so a block the client is still predicting is kept until the server acknowledges
        // it.
        this.minecraft.level.setBlock(packet.getPos(), packet.getBlockState(), Block.UPDATE_ALL_IMMEDIATE);
    }

    @Override
    public void handleBlockEntityData(ClientboundBlockEntityDataPacket packet) {
        BlockEntity blockEntity = this.minecraft.level.getBlockEntity(packet.getPos());
        if (blockEntity != null && blockEntity.getType() == packet.getType()) {
            blockEntity.loadWithComponents(packet.getTag(), this.minecraft.level.registryAccess());
        }
    }

    @Override
    public void handleAddEntity(ClientboundAddEntityPacket packet) {
        Entity entity = packet.getType().create(this.minecraft.level);
        if (entity == null) return;
        entity.setId(packet.getId());
        entity.recreateFromPacket(packet);
        this.minecraft.level.addEntity(entity);
    }

    @Override
    public void handleRemoveEntities(ClientboundRemoveEntitiesPacket packet) {
        packet.getEntityIds().forEach(this.minecraft.level::removeEntity);
    }

    @Override
    public void handleLevelChunkWithLight(ClientboundLevelChunkWithLightPacket packet) {
        this.minecraft.level.getChunkSource().replaceWithPacketData(packet.getX(), packet.getZ(), packet);
    }

    /** Opens the editor of the sign there; with no sign block entity there, of a new one for the block. */
    @Override
    public void handleOpenSignEditor(ClientboundOpenSignEditorPacket packet) {
        BlockPos pos = packet.getPos();
        SignBlockEntity sign;
        if (this.minecraft.level.getBlockEntity(pos) instanceof SignBlockEntity existing) {
            sign = existing;
        } else {
            sign = new SignBlockEntity(pos, this.minecraft.level.getBlockState(pos));
            sign.setLevel(this.minecraft.level);
        }
        this.minecraft.player.openTextEdit(sign, packet.isFrontText());
    }

    @Override
    public void handleCustomPayload(ClientboundCustomPayloadPacket packet) {
        this.payloads.accept(packet.payload());
    }
}
