package dev.zalvenex.offgrid.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.zalvenex.offgrid.slab.MixedSlabBlockEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

/** Job 20 on NeoForge, with Additional Placements present: two different vanilla slabs placed vertically share a block, and a half drops its slab. */
class AdditionalPlacementsWithModsTest {
    @Test
    void twoDifferentSlabsPlacedVerticallyIntoOneSpaceMakeAMixedSlabWhoseHalfDropsItsVanillaSlab() {
        NeoForgeGame game = NeoForgeGame.start();
        // against the north side of a stone block the oak slab stands in the south half; the stone slab takes the north half
        game.console("player use minecraft:stone 2 63 2 up", "player use minecraft:oak_slab 2 64 2 north 0.5 0.5 0.0",
                "player use minecraft:stone_slab 2 64 1 north 0.5 0.5 0.5");
        MixedSlabBlockEntity mixed = (MixedSlabBlockEntity) game.server.overworld().getBlockEntity(new BlockPos(2, 64, 1));
        assertEquals(BuiltInRegistries.BLOCK.get(ResourceLocation.parse("additionalplacements:stone_slab")), mixed.getFirst().getBlock());
        assertEquals(BuiltInRegistries.BLOCK.get(ResourceLocation.parse("additionalplacements:oak_slab")), mixed.getSecond().getBlock());

        // the stone half, aimed at from the north, drops its vanilla slab
        List<String> printed = game.console("player break 2 64 1 north 0.5 0.5 0.0");
        assertEquals("+ item 1 minecraft:stone_slab at 2.5, 64.5, 1.5", printed.get(printed.size() - 1));
    }
}
