/*
 * Declares the services that each mod loader provides to shared code: the loader name and
 * installed mods, whether the game runs as a client, the config directory, connector data attached
 * to loaded or still-generating chunks, creation of block entity types, and packet sending in both
 * directions. Shared code reaches the implementation through Services.PLATFORM and never calls
 * loader APIs itself. The two mixed-slab factories have default bodies that build the plain shared
 * classes. A loader overrides them only when it needs its own subclasses.
 */
package dev.zalvenex.offgrid.platform;

import dev.zalvenex.offgrid.network.PacketType;
import dev.zalvenex.offgrid.slab.MixedSlabBlock;
import dev.zalvenex.offgrid.slab.MixedSlabBlockEntity;
import dev.zalvenex.offgrid.world.OffgridChunk;

import java.nio.file.Path;

import net.minecraft.world.level.block.Block;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockBehaviour;

import org.jetbrains.annotations.Nullable;

/**
 * Normalizes common operations across the various platforms. All loader modules implement this
 * interface, and the instance is retrieved via {@link Services#PLATFORM}.
 */
public interface Platform {

    /**
     * Gets the name of the current platform.
     */
    String getName();

    /**
     * Checks if a mod with the given id is loaded.
     */
    boolean isModLoaded(String modId);

    /**
     * Check if the current environment is a client.
     */
    boolean isClient();

    /**
     * Gets the configuration directory.
     */
    Path getConfigDirectory();

    /**
     * Gets the chunk connector data attached to chunk, if any.
     */
    @Nullable
    OffgridChunk getChunkData(LevelChunk chunk);

    /**
     * Gets the chunk connector data attached to chunk. If none is attached yet, attaches one.
     */
    OffgridChunk getOrCreateChunkData(LevelChunk chunk);

    /**
     * Gets the chunk connector data attached to a chunk that is still generating, if available.
     */
    @Nullable
    OffgridChunk getOrCreateGeneratingChunkData(ServerLevel level, ChunkAccess chunk);

    /**
     * Creates a block entity type.
     */
    <T extends BlockEntity> BlockEntityType<T> createBlockEntityType(
            BlockEntityType.BlockEntitySupplier<T> builder,
            Block block
    );

    /**
     * Creates the mixed slab block.
     */
    default MixedSlabBlock createMixedSlab(BlockBehaviour.Properties properties) {
        // OffgridBlocks.registerBlocks calls this instead of the constructor, so an override
        // decides which block object gets registered. It must still return a MixedSlabBlock.
        return new MixedSlabBlock(properties);
    }

    /**
     * Like {@link #createMixedSlab(BlockBehaviour.Properties)}, but for the block entities.
     */
    default MixedSlabBlockEntity createMixedSlabEntity(BlockPos pos, BlockState state) {
        // OffgridBlocks hands this method to createBlockEntityType as the entity factory, and
        // MixedSlabBlock.newBlockEntity calls it too. An override therefore changes every mixed slab
        // entity that gets created.
        return new MixedSlabBlockEntity(pos, state);
    }

    /**
     * Sends a packet to the server.
     */
    <T> void sendToServer(final PacketType<T> type, final T payload);

    /**
     * Sends a packet to the given player.
     */
    <T> void sendToPlayer(final ServerPlayer player, final PacketType<T> type, final T payload);
}
