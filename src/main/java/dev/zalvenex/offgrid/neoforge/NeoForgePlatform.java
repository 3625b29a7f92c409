/*
 * Implements the platform interface with NeoForge services. These cover the loader's config path
 * and mod list, the dist for client checks, and the chunk data attachment registered in
 * OffgridNeoForge. They also cover block entity type building, the NeoForge subclasses of the
 * mixed slab block and entity, and payload sending through PacketDistributor.
 */
package dev.zalvenex.offgrid.neoforge;

import dev.zalvenex.offgrid.network.PacketType;
import dev.zalvenex.offgrid.platform.Platform;
import dev.zalvenex.offgrid.slab.MixedSlabBlock;
import dev.zalvenex.offgrid.slab.MixedSlabBlockEntity;
import dev.zalvenex.offgrid.world.OffgridChunk;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

public class NeoForgePlatform implements Platform {
    @Override
    public String getName() {
        return "neoforge";
    }

    @Override
    public Path getConfigDirectory() {
        return FMLPaths.CONFIGDIR.get();
    }

    @Override
    public boolean isModLoaded(String id) {
        return ModList.get().isLoaded(id);
    }

    @Override
    public boolean isClient() {
        return FMLEnvironment.dist.isClient();
    }

    @Override
    public @Nullable OffgridChunk getChunkData(LevelChunk chunk) {
        // getExistingData does not create the attachment, so a chunk without Offgrid data gives
        // null.
        return chunk.getExistingData(OffgridNeoForge.CHUNK.get()).orElse(null);
    }

    @Override
    public OffgridChunk getOrCreateChunkData(LevelChunk chunk) {
        // getData creates a new OffgridChunk through the attachment's default factory when the
        // chunk has none.
        return chunk.getData(OffgridNeoForge.CHUNK.get());
    }

    @Override
    public OffgridChunk getOrCreateGeneratingChunkData(ServerLevel level,
                                                       ChunkAccess chunk) {
        // Generating chunks use the same attachment; the level is not needed here.
        return chunk.getData(OffgridNeoForge.CHUNK.get());
    }

    @Override
    public <T extends BlockEntity> BlockEntityType<T> createBlockEntityType(
            BlockEntityType.BlockEntitySupplier<T> factory,
            Block block) {
        // null is passed as the data fixer type when building.
        return BlockEntityType.Builder.of(factory, block).build(null);
    }

    @Override
    public MixedSlabBlock createMixedSlab(BlockBehaviour.Properties properties) {
        // Returns the NeoForge subclass so the shared code gets its extra block hooks.
        return new NeoForgeMixedSlabBlock(properties);
    }

    @Override
    public MixedSlabBlockEntity createMixedSlabEntity(BlockPos pos, BlockState state) {
        // Returns the subclass that feeds the halves into model data.
        return new NeoForgeMixedSlabBlockEntity(pos, state);
    }

    @Override
    public <T> void sendToServer(PacketType<T> type, T packet) {
        // wrap turns the shared packet into a payload NeoForge can send.
        PacketDistributor.sendToServer(type.wrap(packet));
    }

    @Override
    public <T> void sendToPlayer(ServerPlayer player, PacketType<T> type, T packet) {
        PacketDistributor.sendToPlayer(player, type.wrap(packet));
    }
}
