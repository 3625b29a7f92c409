package dev.zalvenex.offgrid.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.zalvenex.offgrid.slab.MixedSlabBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

/** Job 20 on NeoForge, with Quark present: two of its different vertical slabs share a block. */
class QuarkWithModsTest {
    @Test
    void twoDifferentQuarkVerticalSlabsUsedIntoOneSpaceMakeAMixedSlab() {
        NeoForgeGame game = NeoForgeGame.start();
        game.console("player use quark:oak_vertical_slab 2 63 2 up 0.5 1.0 0.1", "player use quark:stone_vertical_slab 2 64 2 up 0.5 0.5 0.1");
        MixedSlabBlockEntity mixed = (MixedSlabBlockEntity) game.server.overworld().getBlockEntity(new BlockPos(2, 64, 2));
        // the stone slab took the free north half, the first along the z axis
        assertEquals(BuiltInRegistries.BLOCK.get(ResourceLocation.parse("quark:stone_vertical_slab")), mixed.getFirst().getBlock());
        assertEquals(BuiltInRegistries.BLOCK.get(ResourceLocation.parse("quark:oak_vertical_slab")), mixed.getSecond().getBlock());
    }
}
