// Stand-in for Minecraft's LevelReader: reads a level's loaded chunks.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.SectionPos;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkAccess;

import org.jetbrains.annotations.Nullable;

public interface LevelReader extends BlockAndTintGetter, CollisionGetter {
    @Nullable
    ChunkAccess getChunk(int x, int z, boolean load);

    default ChunkAccess getChunk(int x, int z) {
        return getChunk(x, z, true);
    }

    default ChunkAccess getChunk(BlockPos pos) {
        return getChunk(SectionPos.blockToSectionCoord(pos.getX()), SectionPos.blockToSectionCoord(pos.getZ()));
    }

    /** The chunk once generated at least that far; the stand-in's chunks are whole as soon as they exist. */
    @Nullable
    default ChunkAccess getChunk(int x, int z, net.minecraft.world.level.chunk.status.ChunkStatus status, boolean load) {
        // In Minecraft this four-argument form is the abstract one that the other getChunk
        // overloads call; this stub routes it into the three-argument form instead.
        return getChunk(x, z, load);
    }

    boolean hasChunk(int x, int z);

    default boolean hasChunkAt(int x, int z) {
        return hasChunk(SectionPos.blockToSectionCoord(x), SectionPos.blockToSectionCoord(z));
    }

    default boolean hasChunkAt(BlockPos pos) {
        return hasChunkAt(pos.getX(), pos.getZ());
    }

    default boolean isEmptyBlock(BlockPos pos) {
        return getBlockState(pos).isAir();
    }

    boolean isClientSide();

    RegistryAccess registryAccess();

    FeatureFlagSet enabledFeatures();

    Holder<Biome> getBiome(BlockPos pos);
}
