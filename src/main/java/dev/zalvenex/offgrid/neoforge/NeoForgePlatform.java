package dev.zalvenex.offgrid.neoforge;

import dev.zalvenex.offgrid.platform.Platform;
import dev.zalvenex.offgrid.world.OffgridChunk;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

public class NeoForgePlatform implements Platform {
    @Override
    public String getName() {
        return "neoforge";
    }

    @Override
    public Path getConfigDirectory() {
        return net.neoforged.fml.loading.FMLPaths.CONFIGDIR.get();
    }

    @Override
    public boolean isModLoaded(String id) {
        return net.neoforged.fml.ModList.get().isLoaded(id);
    }

    @Override
    public boolean isClient() {
        return net.neoforged.fml.loading.FMLEnvironment.dist.isClient();
    }

    @Override
    public @Nullable OffgridChunk getChunkData(net.minecraft.world.level.chunk.LevelChunk chunk) {
        // This never attaches data, so reading a chunk without data leaves it without data and
        // returns null.
        return chunk.getExistingData(OffgridNeoForge.CHUNK.get()).orElse(null);
    }

    @Override
    public OffgridChunk getOrCreateChunkData(net.minecraft.world.level.chunk.LevelChunk chunk) {
        // getData attaches and returns new default data when the chunk has none.
        return chunk.getData(OffgridNeoForge.CHUNK.get());
    }

    @Override
    public OffgridChunk getOrCreateGeneratingChunkData(net.minecraft.server.level.ServerLevel level,
                                                       net.minecraft.world.level.chunk.ChunkAccess chunk) {
        // The generating chunk carries the same attachment as the loaded chunk.
        return chunk.getData(OffgridNeoForge.CHUNK.get());
    }

    @Override
    public <T extends BlockEntity> net.minecraft.world.level.block.entity.BlockEntityType<T> createBlockEntityType(
            net.minecraft.world.level.block.entity.BlockEntityType.BlockEntitySupplier<T> factory,
            net.minecraft.world.level.block.Block block) {
        // null means the type has no data-fixer type.
        return net.minecraft.world.level.block.entity.BlockEntityType.Builder.of(factory, block).build(null);
    }

    @Override
    public dev.zalvenex.offgrid.slab.MixedSlabBlock createMixedSlab(net.minecraft.world.level.block.state.BlockBehaviour.Properties properties) {
        return new NeoForgeMixedSlabBlock(properties);
    }

    @Override
    public dev.zalvenex.offgrid.slab.MixedSlabBlockEntity createMixedSlabEntity(BlockPos pos, BlockState state) {
        return new NeoForgeMixedSlabBlockEntity(pos, state);
    }

    @Override
    public <T> void sendToServer(dev.zalvenex.offgrid.network.PacketType<T> type, T packet) {
        // The packet is wrapped into its payload before NeoForge sends it.
        PacketDistributor.sendToServer(type.wrap(packet));
    }

    @Override
    public <T> void sendToPlayer(net.minecraft.server.level.ServerPlayer player, dev.zalvenex.offgrid.network.PacketType<T> type, T packet) {
        PacketDistributor.sendToPlayer(player, type.wrap(packet));
    }
}
