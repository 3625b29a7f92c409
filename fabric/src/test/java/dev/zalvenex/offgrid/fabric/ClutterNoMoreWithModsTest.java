package dev.zalvenex.offgrid.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zalvenex.clutternomore.block.VerticalSlabBlock;
import dev.zalvenex.offgrid.slab.MixedSlabBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

/** Jobs 19 and 20, with Clutter No More present: its mixin applies, and two of its different vertical slabs share a block. */
class ClutterNoMoreWithModsTest {
    @Test
    void twoDifferentVerticalSlabsUsedIntoOneSpaceMakeAMixedSlab() {
        FabricGame game = FabricGame.start();
        assertTrue(MixinConditionTest.mixedIn(VerticalSlabBlock.class, "offgrid$mergeDifferentVerticalSlab"));
        game.console("player use clutternomore:oak_vertical_slab 2 63 2 up 0.5 1.0 0.1", "player use clutternomore:stone_vertical_slab 2 64 2 up 0.5 0.5 0.1");
        MixedSlabBlockEntity mixed = (MixedSlabBlockEntity) game.server.overworld().getBlockEntity(new BlockPos(2, 64, 2));
        // the stone slab took the free north half, the first along the z axis
        assertEquals(BuiltInRegistries.BLOCK.get(ResourceLocation.parse("clutternomore:stone_vertical_slab")), mixed.getFirst().getBlock());
        assertEquals(BuiltInRegistries.BLOCK.get(ResourceLocation.parse("clutternomore:oak_vertical_slab")), mixed.getSecond().getBlock());
    }
}
