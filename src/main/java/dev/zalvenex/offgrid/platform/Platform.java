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

import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_2791;
import net.minecraft.class_2818;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_4970;

import org.jetbrains.annotations.Nullable;

/**
 * Normalizes common operations across the various platforms. All loader modules implement this
 * interface, and the instance is retrieved via {@link Services#PLATFORM}.
 * 平台服务接口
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
    OffgridChunk getChunkData(class_2818 chunk);

    /**
     * Gets the chunk connector data attached to chunk. If none is attached yet, attaches one.
     */
    OffgridChunk getOrCreateChunkData(class_2818 chunk);

    /**
     * Gets the chunk connector data attached to a chunk that is still generating, if available.
     */
    @Nullable
    OffgridChunk getOrCreateGeneratingChunkData(class_3218 level, class_2791 chunk);

    /**
     * Creates a block entity type.
     */
    <T extends class_2586> class_2591<T> createBlockEntityType(
            class_2591.class_5559<T> builder,
            class_2248 block
    );

    /**
     * Creates the mixed slab block.
     */
    default MixedSlabBlock createMixedSlab(class_4970.class_2251 properties) {
        // OffgridBlocks.registerBlocks calls this instead of the constructor, so an override
        // decides which block object gets registered. It must still return a MixedSlabBlock.
        return new MixedSlabBlock(properties);
    }

    /**
     * Like {@link #createMixedSlab(class_4970.class_2251)}, but for the block entities.
     */
    default MixedSlabBlockEntity createMixedSlabEntity(class_2338 pos, class_2680 state) {
        // OffgridBlocks hands this method to createBlockEntityType as the entity factory, and
        // MixedSlabBlock.method_10123 calls it too. An override therefore changes every mixed slab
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
    <T> void sendToPlayer(final class_3222 player, final PacketType<T> type, final T payload);
}
