/*
 * Builds the mixed slab block and its block entity type through the platform service, and passes
 * each to a registrar that the caller supplies, under the same id. The register methods must run
 * in order: registerBlockEntities reads the block that registerBlocks stored. Both getters return
 * null until their register method has run.
 */
package dev.zalvenex.offgrid.registry;

import dev.zalvenex.offgrid.Offgrid;
import dev.zalvenex.offgrid.platform.Services;
import dev.zalvenex.offgrid.slab.MixedSlabBlock;
import dev.zalvenex.offgrid.slab.MixedSlabBlockEntity;

import java.util.function.BiConsumer;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Registers the blocks and block entity types.
 */
public final class OffgridBlocks {

    /** The mixed slab block id. */
    public static final ResourceLocation MIXED_SLAB_ID = Offgrid.id("mixed_slab");

    /** The mixed slab block. */
    private static MixedSlabBlock mixedSlab;

    /** The mixed slab block entity type. */
    private static BlockEntityType<MixedSlabBlockEntity> mixedSlabEntity;

    private OffgridBlocks() {
    }

    /**
     * Gets the mixed slab block.
     */
    public static MixedSlabBlock getMixedSlab() {
        // Null until registerBlocks has run.
        return mixedSlab;
    }

    /**
     * Gets the mixed slab block entity type.
     */
    public static BlockEntityType<MixedSlabBlockEntity> getMixedSlabEntity() {
        // Null until registerBlockEntities has run.
        return mixedSlabEntity;
    }

    /**
     * Registers the blocks.
     */
    public static void registerBlocks(BiConsumer<ResourceLocation, Block> registrar) {
        // Goes through the platform so that a loader can substitute its own block subclass.
        mixedSlab = Services.PLATFORM.createMixedSlab(mixedSlabProperties());

        // The block and its entity type are registered under the same id, each in its own
        // registry.
        registrar.accept(MIXED_SLAB_ID, mixedSlab);
    }

    /**
     * Registers the block entity types.
     */
    public static void registerBlockEntities(BiConsumer<ResourceLocation, BlockEntityType<?>> registrar) {
        // Needs registerBlocks to have run first, because the type is bound to the block stored in
        // mixedSlab.
        mixedSlabEntity = Services.PLATFORM.createBlockEntityType(Services.PLATFORM::createMixedSlabEntity, mixedSlab);

        registrar.accept(MIXED_SLAB_ID, mixedSlabEntity);
    }

    /**
     * The mixed slab block properties. Light emission and opacity follow the block state.
     */
    private static BlockBehaviour.Properties mixedSlabProperties() {
        // Strength 2.0 and resistance 6.0 are fixed for every combination. Light and the three
        // state predicates read LIGHT and OPAQUE from the block state, so whatever sets those
        // properties decides how the combined block lights and occludes.
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.STONE)
                .sound(SoundType.STONE)
                .strength(2.0F, 6.0F)
                .noLootTable()

                .lightLevel(state -> state.getValue(MixedSlabBlock.LIGHT))
                .isRedstoneConductor((state, level, pos) -> state.getValue(MixedSlabBlock.OPAQUE))
                .isSuffocating((state, level, pos) -> state.getValue(MixedSlabBlock.OPAQUE))
                .isViewBlocking((state, level, pos) -> state.getValue(MixedSlabBlock.OPAQUE));
    }
}
