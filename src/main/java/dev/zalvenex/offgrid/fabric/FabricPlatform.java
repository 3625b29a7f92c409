/*
 * Implements the shared Platform interface on Fabric, covering loader queries, chunk data stored
 * as a Fabric attachment, block entity type creation and packet sending. Chunk data lives in the
 * CHUNK attachment, which is saved with the chunk through OffgridChunk.CODEC. OffgridChunk::new
 * creates an empty one the first time a getOrCreate call asks for it. Outgoing packets are wrapped
 * by their PacketType so that they match the payload types registered in FabricNetwork.
 */
package dev.zalvenex.offgrid.fabric;

import dev.zalvenex.offgrid.Offgrid;
import dev.zalvenex.offgrid.network.PacketType;
import dev.zalvenex.offgrid.platform.Platform;
import dev.zalvenex.offgrid.world.OffgridChunk;

import java.nio.file.Path;

import net.fabricmc.api.EnvType;
import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

public final class FabricPlatform implements Platform {
    /**
     * Built and registered once, when the class loads, under Offgrid.id("chunk"). Because the
     * attachment is persistent, its contents are written and read with the chunk's save data.
     */
    public static final AttachmentType<OffgridChunk> CHUNK = AttachmentRegistry.<OffgridChunk>builder()
            .persistent(OffgridChunk.CODEC)
            .initializer(OffgridChunk::new)
            .buildAndRegister(Offgrid.id("chunk"));

    @Override public String getName() { return "fabric"; }
    @Override public Path getConfigDirectory() { return FabricLoader.getInstance().getConfigDir(); }
    @Override public boolean isModLoaded(String id) { return FabricLoader.getInstance().isModLoaded(id); }
    @Override public boolean isClient() { return FabricLoader.getInstance().getEnvironmentType() == EnvType.CLIENT; }

    @Override
    @Nullable
    public OffgridChunk getChunkData(LevelChunk chunk) {
        // Only reads and never creates, so a chunk with no attachment yet returns null.
        return chunk.getAttached(CHUNK);
    }

    @Override
    public OffgridChunk getOrCreateChunkData(LevelChunk chunk) {
        return chunk.getAttachedOrCreate(CHUNK);
    }

    @Override
    public OffgridChunk getOrCreateGeneratingChunkData(ServerLevel level, ChunkAccess chunk) {
        // Chunks that are still generating use the same CHUNK attachment as fully loaded chunks.
        return chunk.getAttachedOrCreate(CHUNK);
    }

    @Override
    public <T extends BlockEntity> BlockEntityType<T> createBlockEntityType(BlockEntityType.BlockEntitySupplier<T> factory, Block block) {
        return BlockEntityType.Builder.<T>of(factory, block).build(null);
    }

    @Override
    public <T> void sendToServer(PacketType<T> type, T packet) {
        ClientPlayNetworking.send(type.wrap(packet));
    }

    @Override
    public <T> void sendToPlayer(ServerPlayer player, PacketType<T> type, T packet) {
        ServerPlayNetworking.send(player, type.wrap(packet));
    }
}
